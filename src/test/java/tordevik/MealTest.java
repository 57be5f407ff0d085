/*
 * Drives the meal screens through the headless phone: it marks bread and apple in the all-products
 * list, fills their portions, and checks the per-product details, the dose and nutrient totals a
 * CalcForm shows, and the product a meal can be saved as. Each test starts the MIDlet again with
 * an in-memory record store, so marks and coefficients set in one test do not carry into the next.
 * The helpers chain: meal() builds on portions(), and awaitText polls because the CalcForm
 * recalculates on its own timer.
 */
package tordevik;

import static org.junit.Assert.*;

import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class MealTest {
   /** White bread (row 3) and apple (row 18) marked in the list of all products. */
   private static SettingsForm portions(TordevikManager manager) {
      SelectionList list = Phone.open(manager, 0);
      Phone.select(list, 3);
      Phone.select(list, 18);
      // Next on the list moves to the portion form, with one mass field per marked product.
      list.commandAction(TordevikManager.getNextCommand(), list);
      return Phone.shown(manager, SettingsForm.class);
   }

   /** 100 g of bread and 200 g of apple, K1 1 and K2 2 for this hour, XE 10. */
   private static CalcForm meal(TordevikManager manager) {
      SettingsForm portions = portions(manager);
      ((TextField) portions.get(0)).setString("100");
      ((TextField) portions.get(1)).setString("150+50");
      portions.commandAction(TordevikManager.getNextCommand(), portions);
      CalcForm calc = Phone.shown(manager, CalcForm.class);
      ((TextField) calc.get(0)).setString("1.0");
      ((TextField) calc.get(1)).setString("2.0");
      return calc;
   }

   /** Waits for the form's timer to recalculate the item to the expected text. */
   private static void awaitText(String expected, CalcForm calc, int index) throws InterruptedException {
      StringItem item = (StringItem) calc.get(index);
      // Polls every 50 ms for up to 60 rounds, about three seconds, then asserts so that a timeout
      // reports the last text seen.
      for (int i = 0; i < 60 && !expected.equals(item.getText()); ++i) {
         Thread.sleep(50);
      }
      assertEquals(expected, item.getText());
   }

   @Test
   public void portionFormHasAFieldPerMarkedProduct() {
      TordevikManager manager = Phone.start();
      SettingsForm portions = portions(manager);
      // Two marked products give two mass fields plus the mode choice group, which sits last.
      assertEquals(3, portions.size());
      TextField bread = (TextField) portions.get(0);
      bread.setString("150");
      portions.commandAction(TordevikManager.getInfoCommand(), bread);
      String details = Phone.shown(manager, Alert.class).getString();
      // 150 g of bread shows 73.8 g carbs and 11.4 g protein, that is 49.2 and 7.6 per 100 g; only
      // the start is checked because more lines follow.
      assertTrue(details, details.startsWith("150.0гр. cодержит:\r\nУглеводов 73.8гр.\r\nБелков 11.4гр.\r\n"));

      // Deleting the apple's field also clears its mark in the manager's entries vector.
      portions.commandAction(TordevikManager.getDeleteCommand(), portions.get(1));
      assertEquals(2, portions.size());
      assertFalse(((Product) manager.entries.elementAt(18)).isSelected());

      ChoiceGroup mode = (ChoiceGroup) portions.get(1);
      // Switching the mode to its second option makes the fields decimal and rewrites 150 as
      // 150.0.
      mode.setSelectedIndex(1, true);
      portions.itemStateChanged(mode);
      bread = (TextField) portions.get(0);
      assertEquals(TextField.DECIMAL, bread.getConstraints());
      assertEquals("150.0", bread.getString());

      bread.setString("-5");
      portions.commandAction(TordevikManager.getNextCommand(), portions);
      // A negative mass keeps the form on screen and shows a warning instead of moving on.
      assertEquals("Имеются записи с неправильным кол-вом/весом", Phone.shown(manager, Alert.class).getString());
   }

   @Test
   public void dosesFollowTheHourCoefficientsAndXe() throws Exception {
      TordevikManager manager = Phone.start();
      CalcForm calc = meal(manager);
      // Field 11 of Calendar is HOUR_OF_DAY; the coefficients typed on the form are stored in the
      // slot for the current hour.
      int hour = Calendar.getInstance().get(11);
      // fast: 1 * (49.2 * 0.85 + 19.6 * 0.35) / 10; slow: 1 * (49.2 * 0.15 + 19.6 * 0.65) / 10
      // + 2 * (4 * 8.4 + 9 * 1.6) / 100
      awaitText("7.8ME", calc, 4);
      // Fast is 4.868, rounded to 4.9; slow is 2.012 + 0.96 = 2.972, rounded to 3.0; their sum
      // 7.84 gives the 7.8 above.
      awaitText("4.9ME", calc, 2);
      awaitText("3.0ME", calc, 3);
      // Totals: 49.2 + 19.6 = 68.8 g carbs, 7.6 + 0.8 = 8.4 g protein, and 4 * 68.8 + 4 * 8.4 + 9
      // * 1.6 = 323.2 kcal.
      awaitText("68.8гр", calc, 5);
      awaitText("8.4гр", calc, 6);
      awaitText("1.6гр", calc, 7);
      awaitText("323.2ккал", calc, 8);
      // Coefficients are held in thousandths, so K1 1.0 reads back as 1000.
      assertEquals(1000, manager.k1Values[hour].getMilli());
      assertEquals(2000, manager.k2Values[hour].getMilli());

      ((TextField) calc.get(9)).setString("0");
      // With zero in the field at index 9, the total dose shows --- rather than a number.
      awaitText("---", calc, 4);
   }

   @Test
   public void newProductFromMealTakesItsTotalsAndClearsMarks() {
      TordevikManager manager = Phone.start();
      CalcForm calc = meal(manager);
      calc.commandAction(TordevikManager.getNewProductCommand(), calc);
      ProductForm form = Phone.shown(manager, ProductForm.class);
      // The mass is the sum of both portions, 100 + 200, and the nutrients are the meal totals.
      assertEquals("300.0", ((TextField) form.get(1)).getString());
      assertEquals("68.8", ((TextField) form.get(3)).getString());
      assertEquals("8.4", ((TextField) form.get(4)).getString());
      assertEquals("1.6", ((TextField) form.get(5)).getString());
      // Creating the product also clears the marks of the products it was built from.
      assertFalse(((Product) manager.entries.elementAt(3)).isSelected());
      assertFalse(((Product) manager.entries.elementAt(18)).isSelected());
   }
}
