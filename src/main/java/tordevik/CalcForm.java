/*
 * Computes meal totals and two doses from a list of selected products, and shows them beside
 * editable K1, K2 and carbs-per-XE fields. setEntries must run first. It copies the products,
 * takes the current hour's coefficients from the app's shared arrays and starts a timer whose
 * RecalcTask calls recalculate every 500 ms. recalculate recomputes only when a field differs from
 * the stored value, and it writes edited values back into the app so destroyApp saves them. Each
 * command cancels that timer before leaving the screen.
 */
package tordevik;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class CalcForm extends Form implements CommandListener {
   /**
    * Running totals, rebuilt by each recalculation; the New Product command hands them to the
    * detail screen.
    */
   private Mass totalFats;
   private Mass totalCarbs;
   private Mass totalProteins;
   private Mass totalWeight;
   private StringItem fastDoseItem;
   private StringItem slowDoseItem;
   private StringItem totalDoseItem;
   private StringItem carbsItem;
   private StringItem proteinsItem;
   private StringItem fatsItem;
   private StringItem caloriesItem;
   /**
    * Created anew by each setEntries call and cancelled by every command branch.
    */
   private Timer updateTimer;
   /**
    * Captured in setEntries and used to index k1Values and k2Values until the next setEntries
    * call, even if the clock moves past that hour.
    */
   private int currentHour;
   private TextField k1Field;
   private TextField k2Field;
   private TextField xeField;
   /**
    * Private copy of the selected products, because an Enumeration can be walked only once while
    * recalculate walks the list on every change.
    */
   private Vector entries;
   private final TordevikManager app;

   CalcForm(TordevikManager app) {
      super("Расчет доз");
      this.app = app;
      this.totalFats = Mass.ZERO;
      this.totalCarbs = Mass.ZERO;
      this.totalProteins = Mass.ZERO;
      this.totalWeight = Mass.ZERO;
      // Placeholder text; setEntries replaces it with the hour's stored coefficient.
      this.k1Field = new TextField("K1", "0.0", 5, TextField.DECIMAL);
      this.k2Field = new TextField("K2", "0.0", 5, TextField.DECIMAL);
      this.fastDoseItem = new StringItem("Быстр. доза ", "");
      this.slowDoseItem = new StringItem("Медл. доза ", "");
      this.totalDoseItem = new StringItem("Всего ", "");
      this.carbsItem = new StringItem("Углеводы ", "");
      this.proteinsItem = new StringItem("Белки ", "");
      this.fatsItem = new StringItem("Жиры ", "");
      this.caloriesItem = new StringItem("Калор. ", "");
      this.xeField = new TextField("Угл. в ХЕ", String.valueOf(this.app.xeCarbs), 5, TextField.DECIMAL);
      this.append(this.k1Field);
      this.append(this.k2Field);
      this.append(this.fastDoseItem);
      this.append(this.slowDoseItem);
      this.append(this.totalDoseItem);
      this.append(this.carbsItem);
      this.append(this.proteinsItem);
      this.append(this.fatsItem);
      this.append(this.caloriesItem);
      this.append(this.xeField);
      this.addCommand(TordevikManager.getBackCommand());
      this.addCommand(TordevikManager.getNewProductCommand());
      this.addCommand(TordevikManager.getExitCommand());
      this.setCommandListener(this);
   }

   public final void commandAction(Command command, Displayable displayable) {
      if (command == TordevikManager.getBackCommand()) {
         this.updateTimer.cancel();
         this.app.getDisplay().setCurrent(this.app.getMenuScreen());
      } else if (command == TordevikManager.getNewProductCommand()) {
         // Passes the current totals to the detail screen, then clears the selected flag on every
         // product in the app so the next selection starts empty.
         this.app.getDetailScreen().setAmounts(this.totalCarbs, this.totalProteins, this.totalFats, this.totalWeight);
         Enumeration enumeration = this.app.entries.elements();

         while(enumeration.hasMoreElements()) {
            ((Product)enumeration.nextElement()).selected = false;
         }

         this.updateTimer.cancel();
         this.app.getDisplay().setCurrent(this.app.getDetailScreen());
      } else if (command == TordevikManager.getExitCommand()) {
         this.updateTimer.cancel();
         this.app.destroyApp(true);
         this.app.notifyDestroyed();
      }

   }

   public final void setEntries(Enumeration selected) {
      // HOUR_OF_DAY is 0..23, matching the coefficient array index.
      this.currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
      this.entries = new Vector();

      while(selected.hasMoreElements()) {
         this.entries.addElement(selected.nextElement());
      }

      this.k1Field.setString(this.app.k1Values[this.currentHour].formatTenths());
      this.k2Field.setString(this.app.k2Values[this.currentHour].formatTenths());
      this.xeField.setString(String.valueOf(this.app.xeCarbs));
      // Forced because the fields now equal the stored values, so an unforced call would leave the
      // labels blank.
      this.recalculate(true);
      this.updateTimer = new Timer();
      // Runs at once, then every 500 ms on the timer's own thread, so typed edits appear without
      // any command.
      this.updateTimer.scheduleAtFixedRate(new RecalcTask(this), 0L, 500L);
   }

   // Recomputes totals and doses when a coefficient changed or when forced.
   public final void recalculate(boolean force) {
      try {
         Mass k1 = Mass.parse(this.k1Field.getString());
         Mass k2 = Mass.parse(this.k2Field.getString());
         Mass xe = Mass.parse(this.xeField.getString());
         // Parsed values are compared in thousandths against the stored ones. If all match and
         // force is false, nothing is redrawn, which keeps the 500 ms ticks cheap. Parsing comes
         // first, so a bad field throws before any stored value changes.
         if (k1.getMilli() != this.app.k1Values[this.currentHour].getMilli() || k2.getMilli() != this.app.k2Values[this.currentHour].getMilli() || xe.getMilli() != this.app.xeCarbs.getMilli() || force) {
            this.totalCarbs = Mass.ZERO;
            this.totalProteins = Mass.ZERO;
            this.totalFats = Mass.ZERO;
            this.totalWeight = Mass.ZERO;
            Mass fastDose = Mass.ZERO;
            Mass slowDose = Mass.ZERO;
            // Edited values become the stored ones here, so the next timer tick sees them as equal
            // and skips the work.
            this.app.k1Values[this.currentHour] = k1;
            this.app.k2Values[this.currentHour] = k2;
            this.app.xeCarbs = xe;
            Enumeration enumeration = this.entries.elements();

            while(enumeration.hasMoreElements()) {
               Product product = (Product)enumeration.nextElement();
               Mass carbs = product.getCarbs();
               Mass protein = product.getProtein();
               Mass fat = product.getFat();
               // GI divided by 100 is the share of carbs counted in the fast dose; the rest goes
               // to the slow dose.
               Mass giShare = product.getGi().divideBy(100L);
               this.totalCarbs = this.totalCarbs.add(carbs);
               this.totalProteins = this.totalProteins.add(protein);
               this.totalFats = this.totalFats.add(fat);
               this.totalWeight = this.totalWeight.add(product.getGrams());
               // Per product, fast = K1 × carbs × GI/100 ÷ carbs per XE. For example, K1 1.5,
               // carbs 30, GI 70 and XE 10 give 1.5 × 30 × 0.7 ÷ 10 = 3.15, before any rounding
               // inside Mass.
               fastDose = fastDose.add(this.app.k1Values[this.currentHour].multiply(carbs).multiply(giShare).divide(this.app.xeCarbs));
               // Slow adds the remaining carb share plus K2 per 100 kcal of protein and fat, at 4
               // and 9 kcal per gram. Continuing the example with protein 10, fat 5 and K2 1: 1.5
               // × 30 × 0.3 ÷ 10 = 1.35, plus 1 × (40 + 45) ÷ 100 = 0.85, giving 2.2.
               slowDose = slowDose.add(this.app.k1Values[this.currentHour].multiply(carbs).multiply(Mass.ONE.subtract(giShare)).divide(this.app.xeCarbs)).add(this.app.k2Values[this.currentHour].multiply(protein.scale(4L).add(fat.scale(9L))).divideBy(100L));
            }

            this.carbsItem.setText(this.totalCarbs.toString() + "гр");
            this.proteinsItem.setText(this.totalProteins.toString() + "гр");
            this.fatsItem.setText(this.totalFats.toString() + "гр");
            // Calories use 4 kcal per gram of carbs and protein and 9 kcal per gram of fat.
            this.caloriesItem.setText(this.totalCarbs.scale(4L).add(this.totalProteins.scale(4L)).add(this.totalFats.scale(9L)).toString() + "ккал");
            this.fastDoseItem.setText(fastDose.toString() + "ME");
            this.slowDoseItem.setText(slowDose.toString() + "ME");
            this.totalDoseItem.setText(fastDose.add(slowDose).toString() + "ME");
            return;
         }
      } catch (NumberFormatException e) {
         // A field that fails to parse shows placeholders in every result. The stored coefficients
         // stay unchanged, and the next timer tick tries again.
         this.carbsItem.setText("---");
         this.proteinsItem.setText("---");
         this.fatsItem.setText("---");
         this.caloriesItem.setText("---");
         this.fastDoseItem.setText("---");
         this.slowDoseItem.setText("---");
         this.totalDoseItem.setText("---");
         return;
      } catch (ArithmeticException e) {
         // Any ArithmeticException from the Mass arithmetic gets the same placeholders; by then
         // the stored coefficients have already been overwritten.
         this.carbsItem.setText("---");
         this.proteinsItem.setText("---");
         this.fatsItem.setText("---");
         this.caloriesItem.setText("---");
         this.fastDoseItem.setText("---");
         this.slowDoseItem.setText("---");
         this.totalDoseItem.setText("---");
         return;
      }

   }
}
