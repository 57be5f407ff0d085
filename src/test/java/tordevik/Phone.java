package tordevik;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host, in this JVM, with file connections on and
 * user.home in a temporary folder that holds the "Storage Card" root.
 */
final class Phone {
   static final File home;

   static {
      try {
         // One folder per JVM; the static block runs before the first start.
         home = Files.createTempDirectory("tordevik").toFile();
      } catch (Exception e) {
         throw new IllegalStateException(e);
      }
      // Set before any start, since the host looks under user.home for the file root and for the
      // "file" record store.
      System.setProperty("user.home", home.getPath());
      new File(home, ".microemulator/filesystem/Storage Card").mkdirs();
   }

   /** rms "memory" gives every start an empty record store; "file" keeps it under user.home. */
   static TordevikManager start(String rms) {
      // With the system class loader the MIDlet's classes are the test's own, so the cast below
      // and direct field access work.
      Headless.main(new String[]{"--usesystemclassloader", "--rms", rms,
            "--impl", "org.microemu.cldc.file.FileSystem", "tordevik.TordevikManager"});
      TordevikManager manager = (TordevikManager) MIDletBridge.getCurrentMIDlet();
      // start returns only once the main menu is on screen.
      shown(manager, ProductListMenu.class);
      return manager;
   }

   static TordevikManager start() {
      return start("memory");
   }

   /** Waits for the host to carry out setCurrent. */
   static <T extends Displayable> T shown(TordevikManager manager, Class<T> type) {
      // Up to 100 tries of 50 ms, about 5 s.
      for (int i = 0; i < 100; ++i) {
         Displayable current = manager.getDisplay().getCurrent();
         if (type.isInstance(current)) {
            return type.cast(current);
         }
         try {
            Thread.sleep(50);
         } catch (InterruptedException e) {
            // An interrupt ends the wait and falls through to fail.
            break;
         }
      }
      fail("not shown: " + type.getSimpleName() + ", current: " + manager.getDisplay().getCurrent());
      // fail always throws; the return only satisfies the return type.
      return null;
   }

   /** Selects a type in the menu and returns the product list it shows. */
   static SelectionList open(TordevikManager manager, int type) {
      ProductListMenu menu = manager.getMainScreen();
      menu.setSelectedIndex(type, true);
      menu.commandAction(List.SELECT_COMMAND, menu);
      return shown(manager, SelectionList.class);
   }

   /** Highlights a row and selects it, which toggles the product's mark. */
   static void select(SelectionList list, int row) {
      list.setSelectedIndex(row, true);
      list.commandAction(List.SELECT_COMMAND, list);
   }

   /** The whole table in the text layout of writeDatabase. */
   static String table(TordevikManager manager) throws Exception {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      manager.writeDatabase(bytes);
      // Decoded as UTF-8, the same way bundled reads the file it is compared with.
      return bytes.toString("UTF-8");
   }

   static String bundled() throws Exception {
      return new String(Files.readAllBytes(new File("src/main/resources/food.db").toPath()), "UTF-8");
   }
}
