/*
 * Checks start-up and the main menu's commands: the menu lists the types of the bundled table,
 * Reload restores that table after edits, About shows an alert, and Exit writes products, settings
 * and per-hour coefficients that a second start reads back. Only the exit test uses the file
 * record store, because the memory store starts empty each time.
 */
package tordevik;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class StartTest {
   @Test
   public void firstStartListsTypesOfBundledTable() throws Exception {
      TordevikManager manager = Phone.start();
      ProductListMenu menu = Phone.shown(manager, ProductListMenu.class);
      assertEquals(6, menu.size());
      assertEquals("Все продукты", menu.getString(0));
      assertEquals("Фрукты", menu.getString(5));
      // The table written back out matches the bundled food.db character for character.
      assertEquals(Phone.bundled(), Phone.table(manager));
   }

   @Test
   public void reloadBringsBackTheBundledTable() throws Exception {
      TordevikManager manager = Phone.start();
      // Names, values and entries are changed directly so that the table differs before the
      // reload.
      manager.getNames().removeElementAt(1);
      manager.getValues().removeElementAt(1);
      manager.entries.removeElementAt(0);
      ProductListMenu menu = manager.getMainScreen();
      menu.commandAction(TordevikManager.getReloadDbCommand(), menu);
      assertEquals(Phone.bundled(), Phone.table(manager));
   }

   @Test
   public void aboutShowsTheAboutAlert() {
      TordevikManager manager = Phone.start();
      ProductListMenu menu = manager.getMainScreen();
      menu.commandAction(TordevikManager.getAboutCommand(), menu);
      assertEquals("Tordevik", Phone.shown(manager, Alert.class).getTitle());
   }

   @Test
   public void exitSavesProductsAndSettingsForTheNextStart() throws Exception {
      // The file record store keeps its data under user.home between the two starts.
      TordevikManager manager = Phone.start("file");
      // products, settings and coefficients as the screens keep them
      manager.entries.removeElementAt(17);
      manager.dbPath = "file:///Storage Card/my.db";
      manager.massInputMode = TextField.DECIMAL;
      manager.menuStyle = 0;
      manager.imageSize = 0;
      // Mass.parse holds 1.5 as 1500 thousandths, which the second start must read back.
      manager.k1Values[7] = Mass.parse("1.5");
      manager.k2Values[23] = Mass.parse("0.7");
      manager.xeCarbs = Mass.parse("12");
      String table = Phone.table(manager);
      ProductListMenu menu = manager.getMainScreen();
      // Exit writes everything before the MIDlet ends, and the next start then reads the same
      // table.
      menu.commandAction(TordevikManager.getExitCommand(), menu);

      manager = Phone.start("file");
      assertEquals(table, Phone.table(manager));
      assertEquals(1500, manager.k1Values[7].getMilli());
      assertEquals(700, manager.k2Values[23].getMilli());
      assertEquals(12000, manager.xeCarbs.getMilli());
      assertEquals(TextField.DECIMAL, manager.massInputMode);
      assertEquals(0, manager.menuStyle);
      assertEquals(0, manager.imageSize);
      assertEquals("file:///Storage Card/my.db", manager.dbPath);
   }
}
