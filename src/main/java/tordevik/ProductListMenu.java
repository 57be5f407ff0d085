/*
 * Shows the product type names as the main menu and routes its commands. Choosing a type filters
 * the product list by that type's code and shows the list. The other commands open the menu
 * screen, a new product form, the settings screen or an about box, reload the default database,
 * clear every selection, or exit.
 */
package tordevik;

import java.util.Enumeration;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

final class ProductListMenu extends List
	implements CommandListener {
  private final TordevikManager manager;

  ProductListMenu(TordevikManager manager) {
    super("Показать продукты", List.IMPLICIT);
    this.manager = manager;

    // List indices follow manager.getNames(). SELECT_COMMAND relies on manager.getValues() being
    // in the same order to find the type code.
    for (Enumeration e = manager.getNames().elements(); e.hasMoreElements(); ) {
      this.append((String)e.nextElement(), null);
    }

    this.addCommand(manager.getNextCommand());
    this.addCommand(manager.getNewProductCommand());
    this.addCommand(manager.getClearAllCommand());
    this.addCommand(manager.getAboutCommand());
    this.addCommand(manager.getReloadDbCommand());
    this.addCommand(manager.getServiceCommand());
    this.addCommand(manager.getExitCommand());
    this.setCommandListener(this);
  }

  public final void commandAction(Command cmd, Displayable d) {
    if (cmd == List.SELECT_COMMAND) {
      int i = this.getSelectedIndex();
      Integer j = (Integer)manager.getValues().elementAt(i);
      // The list is rebuilt from manager.entries on each selection, so it shows products added or
      // deleted since it was last displayed.
      manager.getListScreen().filterByType(j);
      manager.getDisplay().setCurrent(manager.getListScreen());
    }
    else if (cmd == manager.getNextCommand()) {
      manager.getMenuScreen().rebuildFields();
      manager.getDisplay().setCurrent(manager.getMenuScreen());
    }
    else if (cmd == manager.getNewProductCommand()) {
      manager.getDetailScreen().resetFields();
      manager.getDisplay().setCurrent(manager.getDetailScreen());
    }
    else if (cmd == manager.getClearAllCommand()) {
  	  // Clears the flag on every product, not only those of one type. The list screen's check
  	  // icons catch up on its next filterByType.
  	  for (Enumeration e = manager.entries.elements(); e.hasMoreElements();) {
        Product p = (Product)e.nextElement();
        p.selected = false;
      }
    }
    else if (cmd == manager.getAboutCommand()) {
      Alert a = new Alert("Tordevik",
    		  "Расчет компенсационных доз при СД.\n"+
    		  "Версия 4.00b\n"+
    		  "Автор - Иван Петров\n  (aka devnick).\n"+
    		  "  http://author.example/Tordevik\n"+
    		  "Идея - Сергей Смирнов.\n"+
    		  "  http://forum.example",
		  null, AlertType.INFO);
      a.setTimeout(Alert.FOREVER);
      manager.getDisplay().setCurrent(a, this);
    }
    else if (cmd == manager.getReloadDbCommand()) {
    	manager.reloadDefaultDb();
    }
    else if (cmd == manager.getExitCommand()) {
      // The manager's own destroyApp runs first, then notifyDestroyed tells the platform the app
      // has ended.
      manager.destroyApp(true);
      manager.notifyDestroyed();
    }
    else if (cmd == manager.getServiceCommand()) {
    	// The settings screen is told where to return, since it can be reached from more than one
    	// place.
    	manager.getSettingsScreen().previous = this;
    	manager.getDisplay().setCurrent(manager.getSettingsScreen());
    }
  }

}
