/*
 * Owns the shared state the screens read: product entries, menu names with their int values,
 * per-hour K1 and K2 arrays, carbs per XE and display options, mostly package-visible. On the
 * first startApp it restores this state from two records, or from the bundled /food.db text when
 * the store is empty, and then creates the screens. destroyApp writes both records back.
 * writeDatabase and loadDatabase move the same data as text: a header line, name-tab-value lines,
 * a <DATA> marker, then products until the end of the stream.
 */
package tordevik;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * MIDlet that keeps the product table and per-hour coefficients in record store "TordevikManager4":
 * record 1 holds menu names, their values and products, record 2 holds settings.
 */
public class TordevikManager extends MIDlet {
   private static final Command saveCommand = new Command("Сохранить", Command.OK, 1);
   private static final Command calcCommand = new Command("Вычислить", Command.ITEM, 3);
   private static final Command exitCommand = new Command("Выход", Command.EXIT, 60);
   private static final Command infoCommand = new Command("Информация", Command.SCREEN, 7);
   private static final Command changeCommand = new Command("Изменить", Command.SCREEN, 7);
   private static final Command clearAllCommand = new Command("Очистить все", Command.SCREEN, 10);
   private static final Command reloadDbCommand = new Command("Перезагр. БД", Command.SCREEN, 50);
   private static final Command newProductCommand = new Command("Новый прод.", Command.SCREEN, 10);
   private static final Command deleteCommand = new Command("Удалить", Command.SCREEN, 30);
   private static final Command serviceCommand = new Command("Сервис", Command.SCREEN, 50);
   private static final Command exportCommand = new Command("Экспорт БД", Command.SCREEN, 50);
   private static final Command importCommand = new Command("Импорт БД", Command.SCREEN, 50);
   private static final Command aboutCommand = new Command("О программе", Command.SCREEN, 50);
   /**
    * Not final, because startApp replaces next and back according to menuStyle; screens must fetch
    * them through the getters.
    */
   private static Command nextCommand = new Command("Далее", Command.OK, 1);
   private static Command backCommand = new Command("Назад", Command.CANCEL, 4);
   /**
    * Set in startApp according to imageSize; either image stays null if its resource fails to
    * load.
    */
   private static Image checkedImage;
   private static Image uncheckedImage;
   private Display display;
   private boolean firstRun = true;
   private ProductListMenu mainScreen;
   private SettingsForm menuScreen;
   private SelectionList listScreen;
   private CalcForm calcScreen;
   private ProductForm detailScreen;
   private SettingsForm2 settingsScreen;
   private Vector names;
   private Vector values;
   /**
    * Product list, package-visible so CalcForm and other screens iterate it directly.
    */
   Vector entries;
   private RecordStore recordStore;
   /**
    * Indexed by hour of day, 0 to 23.
    */
   Mass[] k1Values = new Mass[24];
   Mass[] k2Values = new Mass[24];
   Mass xeCarbs;
   /**
    * Defaults to TextField.ANY and is saved and restored with the settings.
    */
   int massInputMode;
   /**
    * 0, 1 or 2 picks the back and next command types in startApp; other values keep the static
    * defaults.
    */
   int menuStyle;
   /**
    * 0 selects the big check images; any other value selects the small ones.
    */
   int imageSize;
   String dbPath;

   public TordevikManager() {
      this.xeCarbs = Mass.ofWhole(10L);
      this.massInputMode = TextField.ANY;
      this.menuStyle = 1;
      this.imageSize = 1;
      this.dbPath = "file:///Storage Card/food.db";
   }

   protected void startApp() {
      // startApp runs again after each resume from pauseApp; setup happens only once.
      if (this.firstRun) {
         this.display = Display.getDisplay(this);

         // Zero-filled first, so the arrays hold no nulls when the store is new or unreadable.
         for(int hour = 0; hour < 24; ++hour) {
            this.k1Values[hour] = Mass.ZERO;
            this.k2Values[hour] = Mass.ZERO;
         }

         try {
            this.recordStore = RecordStore.openRecordStore("DiabetManager4", true);
            // A fresh store has no records; one written by destroyApp holds data in record 1 and
            // settings in record 2.
            if (this.recordStore.getNumRecords() > 0) {
               this.entries = new Vector(250);
               this.names = new Vector(15);
               this.values = new Vector(15);
               DataInputStream input = new DataInputStream(new ByteArrayInputStream(this.recordStore.getRecord(1)));
               int count = input.readInt();

               int index;
               for(index = 0; index < count; ++index) {
                  this.names.addElement(input.readUTF());
                  this.values.addElement(new Integer(input.readInt()));
               }

               // Products fill the rest of record 1; available() is exact for an in-memory byte
               // stream.
               while(input.available() > 0) {
                  this.entries.addElement(new Product(input));
               }

               // Field order here must match destroyApp exactly: 24 pairs of K1/K2, XE carbs, mass
               // input mode, menu style, path, image size.
               input = new DataInputStream(new ByteArrayInputStream(this.recordStore.getRecord(2)));

               for(index = 0; index < 24; ++index) {
                  this.k1Values[index] = new Mass(input.readLong());
                  this.k2Values[index] = new Mass(input.readLong());
               }

               this.xeCarbs = new Mass(input.readLong());
               this.massInputMode = input.readInt();
               this.menuStyle = input.readInt();
               this.dbPath = input.readUTF();
               this.imageSize = input.readInt();
            } else {
                // The private loader ends by throwing EOFException. That exception lands in the
                // empty IOException handler below, and the menus and products read so far stay
                // loaded.
                this.loadDatabase(this.getClass().getResourceAsStream("/food.db"));
            }
         } catch (RecordStoreException e) {
         } catch (IOException e) {
         }

         // Runs before the screens are built, so their addCommand calls pick up the replaced
         // commands.
         switch(this.menuStyle) {
         case 0:
            backCommand = new Command("Назад", Command.BACK, 4);
            break;
         case 1:
            backCommand = new Command("Назад", Command.CANCEL, 4);
            break;
         case 2:
            backCommand = new Command("Назад", Command.OK, 1);
            nextCommand = new Command("Вперед", Command.SCREEN, 4);
         }

         try {
            if (this.imageSize == 0) {
               checkedImage = Image.createImage("/CheckedBig.png");
               uncheckedImage = Image.createImage("/UncheckedBig.png");
            } else {
               checkedImage = Image.createImage("/Checked.png");
               uncheckedImage = Image.createImage("/Unchecked.png");
            }
         } catch (IOException e) {
         }

         this.mainScreen = new ProductListMenu(this);
         this.listScreen = new SelectionList(this);
         this.menuScreen = new SettingsForm(this);
         this.calcScreen = new CalcForm(this);
         this.detailScreen = new ProductForm(this);
         this.settingsScreen = new SettingsForm2(this);
         this.firstRun = false;
      }

      this.display.setCurrent(this.mainScreen);
   }

   protected void destroyApp(boolean unconditional) {
      try {
         // Both records are serialized in memory first, so an IOException here leaves the store as
         // it was.
         ByteArrayOutputStream settingsBytes = new ByteArrayOutputStream();
         DataOutputStream settingsOutput = new DataOutputStream(settingsBytes);

         int index;
         for(index = 0; index < 24; ++index) {
            settingsOutput.writeLong(this.k1Values[index].getMilli());
            settingsOutput.writeLong(this.k2Values[index].getMilli());
         }

         settingsOutput.writeLong(this.xeCarbs.getMilli());
         settingsOutput.writeInt(this.massInputMode);
         settingsOutput.writeInt(this.menuStyle);
         settingsOutput.writeUTF(this.dbPath);
         settingsOutput.writeInt(this.imageSize);
         ByteArrayOutputStream dataBytes = new ByteArrayOutputStream();
         DataOutputStream dataOutput = new DataOutputStream(dataBytes);
         // Record 1 layout, read back by startApp: a count, then name and value pairs, then
         // products back to back.
         dataOutput.writeInt(this.names.size());

         for(index = 0; index < this.names.size(); ++index) {
            dataOutput.writeUTF((String)this.names.elementAt(index));
            dataOutput.writeInt((Integer)this.values.elementAt(index));
         }

         Enumeration enumeration = this.entries.elements();

         while(enumeration.hasMoreElements()) {
            Product product = (Product)enumeration.nextElement();
            product.save(dataOutput);
         }

         // Two records means a previous save. On a store with no records, addRecord assigns IDs 1
         // then 2, so data must be added before settings.
         if (this.recordStore.getNumRecords() == 2) {
            this.recordStore.setRecord(1, dataBytes.toByteArray(), 0, dataBytes.size());
            this.recordStore.setRecord(2, settingsBytes.toByteArray(), 0, settingsBytes.size());
         } else {
            this.recordStore.addRecord(dataBytes.toByteArray(), 0, dataBytes.size());
            this.recordStore.addRecord(settingsBytes.toByteArray(), 0, settingsBytes.size());
         }

         // Every error in saving is ignored without notice.
         this.recordStore.closeRecordStore();
      } catch (RecordStoreException e) {
      } catch (IOException e) {
      }

   }

   // Reads products until the reader hits the end of the stream (EOFException).
   private void loadDatabase(InputStream stream) throws IOException {
      // Fresh vectors replace the old ones, so a read that stops early leaves only what was read
      // so far.
      this.entries = new Vector(250);
      this.names = new Vector(15);
      this.values = new Vector(15);
      TokenReader reader = new TokenReader(stream, "UTF-8");
      // Skips the header line, such as the <MENU> line that writeDatabase emits.
      reader.readToken("\r\n");

      String name;
      // Names end only at a line break, tab or semicolon, so they may contain spaces; the value
      // after them uses the default delimiters.
      while(!(name = reader.readToken("\r\n\t;")).equals("<DATA>")) {
         this.names.addElement(name);
         // A non-numeric value throws NumberFormatException, which is not an IOException and
         // escapes the handlers of both callers.
         this.values.addElement(new Integer(Integer.parseInt(reader.readToken())));
      }

      // The loop has no exit test; its EOFException propagates to the caller, which treats it as
      // success.
      while(true) {
         this.entries.addElement(new Product(reader));
      }
   }

   protected void pauseApp() {
   }

   Vector getNames() {
      return this.names;
   }

   static Command getNextCommand() {
      return nextCommand;
   }

   static Command getNewProductCommand() {
      return newProductCommand;
   }

   static Command getClearAllCommand() {
      return clearAllCommand;
   }

   static Command getAboutCommand() {
      return aboutCommand;
   }

   static Command getReloadDbCommand() {
      return reloadDbCommand;
   }

   static Command getServiceCommand() {
      return serviceCommand;
   }

   static Command getExitCommand() {
      return exitCommand;
   }

   Vector getValues() {
      return this.values;
   }

   SelectionList getListScreen() {
      return this.listScreen;
   }

   Display getDisplay() {
      return this.display;
   }

   SettingsForm getMenuScreen() {
      return this.menuScreen;
   }

   ProductForm getDetailScreen() {
      return this.detailScreen;
   }

   /**
    * EOFException is an IOException, so the normal end of loading is absorbed here along with real
    * read errors.
    */
   void reloadDefaultDb() {
      try {
         this.loadDatabase(this.getClass().getResourceAsStream("/food.db"));
      } catch (IOException e) {
      }

   }

   SettingsForm2 getSettingsScreen() {
      return this.settingsScreen;
   }

   ProductListMenu getMainScreen() {
      return this.mainScreen;
   }

   static Command getBackCommand() {
      return backCommand;
   }

   static Command getImportCommand() {
      return importCommand;
   }

   static Command getExportCommand() {
      return exportCommand;
   }

   void setDetailScreen(ProductForm screen) {
      this.detailScreen = screen;
   }

   /**
    * Produces the text format that loadDatabase reads. The writer is flushed but not closed,
    * leaving the stream to the caller.
    */
   void writeDatabase(OutputStream stream) {
      try {
         TokenWriter writer = new TokenWriter(stream, "UTF-8");
         writer.writeText("<MENU>\r\n");

         for(int index = 0; index < this.names.size(); ++index) {
            String name = (String)this.names.elementAt(index);
            Integer value = (Integer)this.values.elementAt(index);
            // A tab separates name and value, matching the name separators used when loading.
            writer.writeText(name + "\t" + value + "\r\n");
         }

         writer.writeText("<DATA>\r\n");
         Enumeration enumeration = this.entries.elements();

         while(enumeration.hasMoreElements()) {
            Product product = (Product)enumeration.nextElement();
            product.writeTo(writer);
         }

         writer.flush();
      } catch (IOException e) {
         throw sneakyThrow(e);
      }

   }

   /**
    * EOFException must be caught before IOException because it is a subclass; other read errors
    * are rethrown unchecked.
    */
   static void loadDatabase(TordevikManager manager, InputStream stream) {
      try {
         manager.loadDatabase(stream);
      } catch (EOFException e) {
         // The end of the stream completes the load.
      } catch (IOException e) {
         throw sneakyThrow(e);
      }
   }

   void setMainScreen(ProductListMenu screen) {
      this.mainScreen = screen;
   }

   static Command getInfoCommand() {
      return infoCommand;
   }

   static Command getChangeCommand() {
      return changeCommand;
   }

   static Command getDeleteCommand() {
      return deleteCommand;
   }

   static Image getUncheckedImage() {
      return uncheckedImage;
   }

   static Image getCheckedImage() {
      return checkedImage;
   }

   void setSettingsScreen(SettingsForm2 screen) {
      this.settingsScreen = screen;
   }

   CalcForm getCalcScreen() {
      return this.calcScreen;
   }

   static Command getCalcCommand() {
      return calcCommand;
   }

   static Command getSaveCommand() {
      return saveCommand;
   }

   // Inserts the product sorted by name within its type, replacing one with the same name.
   int insertEntry(Product product) {
      // Only same-type entries are compared. A name that follows every same-type name goes to the
      // very end of the vector, so adding type A "c" to [A "b", B "a"] gives [A "b", B "a", A
      // "c"].
      for(int index = 0; index < this.entries.size(); ++index) {
         Product existing = (Product)this.entries.elementAt(index);
         if (product.type == existing.type) {
            // String.compareTo orders by UTF-16 code units, so upper and lower case sort apart.
            int comparison = product.getName().compareTo(existing.getName());
            if (comparison == 0) {
               this.entries.setElementAt(product, index);
               // 0 means an existing entry was replaced; 1 means the list grew.
               return 0;
            }

            if (comparison < 0) {
               this.entries.insertElementAt(product, index);
               return 1;
            }
         }
      }

      this.entries.addElement(product);
      return 1;
   }

   // Rethrows a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
