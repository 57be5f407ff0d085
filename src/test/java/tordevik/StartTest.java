package tordevik;

import static org.junit.Assert.*;

import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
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
      assertEquals(Phone.bundled(), Phone.table(manager));
   }

   @Test
   public void reloadBringsBackTheBundledTable() throws Exception {
      TordevikManager manager = Phone.start();
      SelectionList list = Phone.open(manager, 0);
      Phone.select(list, 0);
      Phone.select(list, 5);
      list.commandAction(TordevikManager.getDeleteCommand(), list);
      ProductListMenu menu = Phone.shown(manager, ProductListMenu.class);
      assertEquals(17, manager.entries.size());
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
      TordevikManager manager = Phone.start("file");
      SelectionList list = Phone.open(manager, 5);
      Phone.select(list, 1);
      list.commandAction(TordevikManager.getDeleteCommand(), list);
      ProductListMenu menu = Phone.shown(manager, ProductListMenu.class);
      menu.commandAction(TordevikManager.getServiceCommand(), menu);
      SettingsForm2 service = Phone.shown(manager, SettingsForm2.class);
      ((TextField) service.get(0)).setString("file:///Storage Card/my.db");
      ((ChoiceGroup) service.get(1)).setSelectedIndex(1, true);
      ((ChoiceGroup) service.get(2)).setSelectedIndex(0, true);
      ((ChoiceGroup) service.get(3)).setSelectedIndex(0, true);
      service.commandAction(TordevikManager.getBackCommand(), service);
      // the hour's coefficients and XE as the dose form keeps them
      int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
      manager.k1Values[hour] = Mass.parse("1.5");
      manager.k2Values[hour] = Mass.parse("0.7");
      manager.xeCarbs = Mass.parse("12");
      String table = Phone.table(manager);
      menu.commandAction(TordevikManager.getExitCommand(), menu);

      manager = Phone.start("file");
      assertEquals(table, Phone.table(manager));
      assertEquals(1500, manager.k1Values[hour].getMilli());
      assertEquals(700, manager.k2Values[hour].getMilli());
      assertEquals(12000, manager.xeCarbs.getMilli());
      assertEquals(TextField.DECIMAL, manager.unitMode);
      assertEquals(0, manager.menuStyle);
      assertEquals(0, manager.imageSize);
      assertEquals("file:///Storage Card/my.db", manager.dbPath);
   }
}
