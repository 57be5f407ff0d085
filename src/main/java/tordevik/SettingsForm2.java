/*
 * A settings screen that edits the manager's database file name, mass input mode, return-button
 * style and icon size, and starts data import or export. The constructor fills each control from
 * the manager's current values. Back writes them back: a changed input mode replaces the detail
 * screen, and a changed return style or icon size brings up a restart alert. Export starts a
 * SaveTask thread and returns at once. Import runs a LoadTask thread, waits for it to end, then
 * builds a fresh product list as the main screen.
 */
package tordevik;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class SettingsForm2 extends Form implements CommandListener {

    /**
     * Screen shown after export, and after Back when no restart alert is needed. It starts as the
     * main screen but is public, so callers may point it elsewhere.
     */
    public Displayable previous;
    private final TordevikManager manager;
    private TextField dbNameField;

    SettingsForm2(final TordevikManager manager) {
        super("Сервис и параметры");
        
        this.manager = manager;
        previous = manager.getMainScreen();
        
        dbNameField = new TextField("Имя файла БД",
                                    manager.dbPath,
                                    256, TextField.ANY);
        this.append(dbNameField);

        massGroup = new ChoiceGroup("Ввод массы:",ChoiceGroup.POPUP);
        massGroup.append("Выражение", null);
        massGroup.append("Число", null);
        // Only stored mode ANY selects "Выражение"; any other stored value shows "Число".
        massGroup.setSelectedIndex(manager.massInputMode == TextField.ANY? 0 : 1, true);
        this.append(massGroup);

        returnGroup = new ChoiceGroup("Кнопка возврата:",ChoiceGroup.POPUP);
        returnGroup.append("Back", null);
        returnGroup.append("Cancel", null);
        returnGroup.append("Нет", null);
        // The stored menuStyle is used directly as the index, so it must be 0 to 2 in the order
        // Back, Cancel, Нет.
        returnGroup.setSelectedIndex(manager.menuStyle, true);
        this.append(returnGroup);
        
        iconSizeGroup = new ChoiceGroup("Размер иконок:",ChoiceGroup.POPUP);
        iconSizeGroup.append("Большие", null);
        iconSizeGroup.append("Маленькие", null);
        // The stored imageSize is likewise an index: 0 is large, 1 is small.
        iconSizeGroup.setSelectedIndex(manager.imageSize, true);
        this.append(iconSizeGroup);

        this.addCommand(manager.getBackCommand());
        this.addCommand(manager.getImportCommand());
        this.addCommand(manager.getExportCommand());
        this.setCommandListener(this);
    }

    private ChoiceGroup massGroup;
    private ChoiceGroup returnGroup;
    private ChoiceGroup iconSizeGroup;

    public final void commandAction(Command c, Displayable d) {
        if(c == manager.getBackCommand()) {
            // Установка параметров.
            manager.dbPath = dbNameField.getString();
            // This is the reverse of the constructor's mapping: index 0 gives ANY, and index 1
            // gives DECIMAL.
            final int newMassInputMode = (massGroup.getSelectedIndex() == 0? TextField.ANY : TextField.DECIMAL );
            if(newMassInputMode != manager.massInputMode) {
                manager.massInputMode = newMassInputMode;
                // The detail form is rebuilt only when the mode actually changed, and only after
                // the new mode is stored on the manager.
                manager.setDetailScreen(new ProductForm(manager));
            }

            final int newReturn = returnGroup.getSelectedIndex();
            final int newImageSize = iconSizeGroup.getSelectedIndex();

            if(newReturn != manager.menuStyle || newImageSize != manager.imageSize) {
                // Запрос перегрузки если изменились настройки кнопки возврата или размера иконки.
                manager.menuStyle = newReturn;
                manager.imageSize = newImageSize;
                final Alert alert = new Alert("Внимание!", "Для того чтобы изменения в настройках вступили в силу необходима перезагрузка программы!", null, AlertType.INFO);
                alert.setTimeout(Alert.FOREVER);
                // With a FOREVER timeout the alert waits for the user, then goes to the main
                // screen rather than previous.
                manager.getDisplay().setCurrent(alert, manager.getMainScreen());
            } else {
                manager.getDisplay().setCurrent(previous);
            }
            
        } else if(c == manager.getExportCommand()) {
            
            // Экспорт данных в файл БД.
            final Thread task = new Thread(new SaveTask(this));
            task.start();
            // The save thread is not joined, so this screen change happens while the export may
            // still be running.
            manager.getDisplay().setCurrent(previous);
            
        } else if(c == manager.getImportCommand()) {
            
            // Импорт данных из файла БД.
            final Thread t = new Thread(new LoadTask(this));
            t.start();
            // Joining blocks this command handler until the load ends. An interrupt is ignored,
            // and the list is rebuilt anyway.
            try{ t.join(); } catch(InterruptedException e) {}
            
            manager.setMainScreen(new ProductListMenu(manager));
            manager.getDisplay().setCurrent(manager.getMainScreen());
        }
    }

    TextField getDbNameField() {
        return dbNameField;
    }

    TordevikManager getManager() {
        return manager;
    }
}
