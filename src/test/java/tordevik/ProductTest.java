/*
 * Covers product lists and the product form: marking rows in a type list, the info alert, adding,
 * editing and deleting products, and the calculate command on mass fields. Tests reach products
 * both through screens and directly through the manager's entries vector, whose indices are
 * positions in the whole table; rows 0 and 1 of type 4 are entries 12 and 13, and row 0 of type 5
 * is entry 16. save() fills a ProductForm and returns the alert text or null, so one form can
 * serve several saves in a row.
 */
package tordevik;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class ProductTest {
   /**
    * Casts an element of the manager's entries vector; the index counts across all types.
    */
   private static Product entry(TordevikManager manager, int index) {
      return (Product) manager.entries.elementAt(index);
   }

   /**
    * Fills name, mass and carbs (items 0, 1 and 3) and leaves the type choice at item 2 and the
    * other fields as they are before saving.
    */
   private static String save(TordevikManager manager, ProductForm form, String name, String mass, String carbs) {
      ((TextField) form.get(0)).setString(name);
      ((TextField) form.get(1)).setString(mass);
      ((TextField) form.get(3)).setString(carbs);
      form.commandAction(TordevikManager.getSaveCommand(), form);
      // A rejected save leaves an alert on screen; its text is returned so callers can compare the
      // exact message.
      if (manager.getDisplay().getCurrent() instanceof Alert) {
         return ((Alert) manager.getDisplay().getCurrent()).getString();
      }
      // A saved product returns to the menu through the host's queue: wait, so that no later alert is hidden by it.
      Phone.shown(manager, ProductListMenu.class);
      return null;
   }

   @Test
   public void typeListShowsItsProductsAndMarksToggleAndClear() {
      TordevikManager manager = Phone.start();
      SelectionList list = Phone.open(manager, 4);
      // Type 4 holds four products, and row 0 of its list maps to entry 12.
      assertEquals(4, list.size());
      assertEquals("Картофель отварной", list.getString(0));
      Phone.select(list, 0);
      Phone.select(list, 1);
      // Selecting row 1 a second time toggles its mark back off.
      Phone.select(list, 1);
      assertTrue(entry(manager, 12).isSelected());
      assertFalse(entry(manager, 13).isSelected());
      Phone.select(Phone.open(manager, 5), 0);
      // Marks do not filter lists: the all-products list still has all 19 rows.
      assertEquals(19, Phone.open(manager, 0).size());

      list = Phone.open(manager, 4);
      // Clear on a type list clears only that type's marks; the mark on type 5 survives until
      // Clear is used on the menu.
      list.commandAction(TordevikManager.getClearAllCommand(), list);
      assertFalse(entry(manager, 12).isSelected());
      assertTrue(entry(manager, 16).isSelected());
      ProductListMenu menu = manager.getMainScreen();
      menu.commandAction(TordevikManager.getClearAllCommand(), menu);
      assertFalse(entry(manager, 16).isSelected());
   }

   @Test
   public void infoShowsSummaryOfHighlightedProduct() {
      TordevikManager manager = Phone.start();
      SelectionList list = Phone.open(manager, 4);
      list.setSelectedIndex(2, true);
      list.commandAction(TordevikManager.getInfoCommand(), list);
      Alert alert = Phone.shown(manager, Alert.class);
      assertEquals("Огурец", alert.getTitle());
      // The info alert shows per-100 g values for the highlighted row, which need not be marked.
      assertEquals("100гр. содержит:\r\nУглеводов 2.5гр.\r\nБелков 0.8гр.\r\nЖиров 0.1гр.\r\nГИ 15.0", alert.getString());
   }

   @Test
   public void newProductIsStoredPer100gSortedInItsTypeAndBadInputSavesNothing() {
      TordevikManager manager = Phone.start();
      ProductListMenu menu = manager.getMainScreen();
      // The type highlighted in the menu becomes the new product's type.
      menu.setSelectedIndex(5, true);
      menu.commandAction(TordevikManager.getNewProductCommand(), menu);
      ProductForm form = Phone.shown(manager, ProductForm.class);
      ((TextField) form.get(4)).setString("1");
      // A mass of 50*4 is 200 g, so 20 g carbs and 1 g protein are stored per 100 g as 10 and 0.5,
      // in thousandths.
      assertNull(save(manager, form, "Груша", "50*4", "20"));
      // The pear takes entry 18, where the apple was, so a new product goes into name order within
      // its type.
      Product pear = entry(manager, 18);
      assertEquals("Груша", pear.getName());
      assertEquals(5, pear.type);
      assertEquals(10000, pear.carbs.getMilli());
      assertEquals(500, pear.protein.getMilli());

      SelectionList list = Phone.open(manager, 5);
      // New from a type list refills the same form instance and preselects that list's type in the
      // choice group.
      list.commandAction(TordevikManager.getNewProductCommand(), list);
      assertEquals(5, ((ChoiceGroup) form.get(2)).getSelectedIndex());
      assertNull(save(manager, form, "Банан", "100", "20"));
      assertEquals(20, manager.entries.size());
      // The banana lands at 17, ahead of the pear, with 20 g carbs per 100 g stored as 20000.
      assertEquals(20000, entry(manager, 17).carbs.getMilli());

      // A broken expression and a zero mass are rejected with different alerts, and the count
      // stays at 20.
      assertEquals("Неверный формат чисел или ошибка в выражении!", save(manager, form, "Слива", "2*(", "20"));
      assertEquals("Указана нулевая масса!", save(manager, form, "Слива", "0", "20"));
      assertEquals(20, manager.entries.size());
   }

   @Test
   public void changeShowsProductAndSavesTheEdit() {
      TordevikManager manager = Phone.start();
      SelectionList list = Phone.open(manager, 4);
      list.setSelectedIndex(1, true);
      // Change loads the highlighted product, entry 13, into the form with its type preselected.
      list.commandAction(TordevikManager.getChangeCommand(), list);
      ProductForm form = Phone.shown(manager, ProductForm.class);
      assertEquals("6.9", ((TextField) form.get(3)).getString());
      assertEquals(4, ((ChoiceGroup) form.get(2)).getSelectedIndex());
      assertNull(save(manager, form, "Морковь", "100", "7.5"));
      // Saving an edit replaces the product in place: the count stays 19, and the protein that was
      // not retyped keeps its old 1.3.
      assertEquals(19, manager.entries.size());
      assertEquals(7500, entry(manager, 13).carbs.getMilli());
      assertEquals(1300, entry(manager, 13).protein.getMilli());
   }

   @Test
   public void deleteRemovesEveryMarkedProduct() throws Exception {
      TordevikManager manager = Phone.start();
      SelectionList list = Phone.open(manager, 4);
      Phone.select(list, 0);
      Phone.select(list, 3);
      list = Phone.open(manager, 5);
      Phone.select(list, 2);
      // Delete on one list removes the marked products of every type, three here, leaving 16.
      list.commandAction(TordevikManager.getDeleteCommand(), list);
      assertEquals(16, manager.entries.size());
      // The written table is checked as well, so the deletion shows in the saved layout and not
      // only in the vector.
      String table = Phone.table(manager);
      assertEquals(-1, table.indexOf("Картофель"));
      assertEquals(-1, table.indexOf("Помидор"));
      assertEquals(-1, table.indexOf("Яблоко"));
   }

   @Test
   public void calculateReplacesFieldWithValueOrWarns() {
      TordevikManager manager = Phone.start();
      ProductListMenu menu = manager.getMainScreen();
      menu.commandAction(TordevikManager.getNewProductCommand(), menu);
      ProductForm form = Phone.shown(manager, ProductForm.class);
      TextField mass = (TextField) form.get(1);
      mass.setString("(100 + 50) * 2 - 30/4");
      form.commandAction(TordevikManager.getCalcCommand(), mass);
      // (100 + 50) * 2 - 30/4 = 300 - 7.5 = 292.5 replaces the expression in the field.
      assertEquals("292.5", mass.getString());
      mass.setString("2*(");
      form.commandAction(TordevikManager.getCalcCommand(), mass);
      assertEquals("Ошибка в выражении!", Phone.shown(manager, Alert.class).getString());

      Phone.select(Phone.open(manager, 1), 0);
      // Next on the menu, not only on a list, opens the portion form for the marked products.
      menu.commandAction(TordevikManager.getNextCommand(), menu);
      SettingsForm portions = Phone.shown(manager, SettingsForm.class);
      Item field = portions.get(0);
      ((TextField) field).setString("3*50");
      portions.commandAction(TordevikManager.getCalcCommand(), field);
      // On the portion form the result is written with a decimal, as 150.0.
      assertEquals("150.0", ((TextField) field).getString());
   }
}
