/*
 * Checks the service form reached from the main menu: Back applies its fields to the manager, and
 * Export and Import write and read the product table at the path in its first field. service()
 * opens the form from the menu each time, and a path under Storage Card maps to the temporary
 * folder that Phone sets up.
 */
package tordevik;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class ServiceTest {
   private static SettingsForm2 service(TordevikManager manager) {
      ProductListMenu menu = manager.getMainScreen();
      menu.commandAction(TordevikManager.getServiceCommand(), menu);
      return Phone.shown(manager, SettingsForm2.class);
   }

   @Test
   public void backAppliesSettingsAndAsksForRestartOnlyForStyleOrIconSize() {
      TordevikManager manager = Phone.start();
      SettingsForm2 service = service(manager);
      ((TextField) service.get(0)).setString("file:///Storage Card/my.db");
      ((ChoiceGroup) service.get(1)).setSelectedIndex(1, true);
      // Back returns to the same main-menu instance and applies the path and the mass mode; the
      // mode also changes the detail screen's mass field.
      service.commandAction(TordevikManager.getBackCommand(), service);
      assertSame(manager.getMainScreen(), Phone.shown(manager, ProductListMenu.class));
      assertEquals("file:///Storage Card/my.db", manager.dbPath);
      assertEquals(TextField.DECIMAL, manager.massInputMode);
      assertEquals(TextField.DECIMAL, ((TextField) manager.getDetailScreen().get(1)).getConstraints());

      service = service(manager);
      ((ChoiceGroup) service.get(3)).setSelectedIndex(0, true);
      service.commandAction(TordevikManager.getBackCommand(), service);
      assertTrue(Phone.shown(manager, Alert.class).getString().indexOf("перезагрузка") > 0);
      assertEquals(0, manager.imageSize);
   }

   @Test
   public void exportedTableIsImportedBack() throws Exception {
      TordevikManager manager = Phone.start();
      File file = new File(Phone.home, ".microemulator/filesystem/Storage Card/export.db");
      SettingsForm2 service = service(manager);
      ((TextField) service.get(0)).setString("file:///Storage Card/export.db");
      service.commandAction(TordevikManager.getExportCommand(), service);
      // Waits up to five seconds for the file to get bytes, then a little longer so the write can
      // finish before it is read.
      for (int i = 0; i < 100 && file.length() == 0; ++i) {
         Thread.sleep(50);
      }
      Thread.sleep(200);
      String exported = Phone.bundled();
      assertEquals(exported, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
      try (InputStream in = new FileInputStream(file)) {
         TordevikManager.loadDatabase(manager, in); // the end of a whole file is no error
      }

      ProductListMenu menu = Phone.shown(manager, ProductListMenu.class);
      menu.commandAction(TordevikManager.getNewProductCommand(), menu);
      ProductForm form = Phone.shown(manager, ProductForm.class);
      // Saving the blank form adds a 20th product, which the import below has to undo.
      form.commandAction(TordevikManager.getSaveCommand(), form);
      assertEquals(20, manager.entries.size());

      service = service(manager);
      service.commandAction(TordevikManager.getImportCommand(), service);
      ProductListMenu rebuilt = Phone.shown(manager, ProductListMenu.class);
      assertEquals(exported, Phone.table(manager));
      // Import rebuilds the menu as a new instance from the types in the file.
      assertNotSame(menu, rebuilt);
      assertEquals(6, rebuilt.size());
      assertEquals("Молочные продукты", rebuilt.getString(2));
   }
}
