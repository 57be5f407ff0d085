/*
 * Lists the products of one type, or of all types, with a check icon for each product. The user
 * can toggle selection, view or edit a product, add one, delete the selected ones, or move on to
 * the menu screen. filterByType fills both the visible list and shownItems, which maps each list
 * index to its Product. Selection lives on the Product itself, so it persists across filters.
 */
package tordevik;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

final class SelectionList extends List
	implements CommandListener {
  /**
   * Holds the Product at each list index. Every branch that indexes the list reads from it here,
   * so it must only change together with the visible items.
   */
  private Vector shownItems;
  private final TordevikManager manager;

  SelectionList(TordevikManager manager) {
    super("Выбор продуктов", List.IMPLICIT);
    this.manager = manager;

    this.shownItems = new Vector();

    this.setFitPolicy(Choice.TEXT_WRAP_ON);
    this.addCommand(manager.getBackCommand());
    this.addCommand(manager.getNextCommand());
    this.addCommand(manager.getInfoCommand());
    this.addCommand(manager.getChangeCommand());
    this.addCommand(manager.getNewProductCommand());
    this.addCommand(manager.getDeleteCommand());
    this.addCommand(manager.getClearAllCommand());
    this.addCommand(manager.getExitCommand());
    this.setCommandListener(this);
  }

  public final void commandAction(Command cmd, Displayable d) {
    if (cmd == manager.getBackCommand()) {
      manager.getDisplay().setCurrent(manager.getMainScreen());
    }
    else if (cmd == manager.getNextCommand()) {
      manager.getMenuScreen().rebuildFields();
      manager.getDisplay().setCurrent(manager.getMenuScreen());
    }
    else if (cmd == manager.getClearAllCommand()) {
  	  // Only the shown products are cleared here, unlike the main menu's clear, which clears every
  	  // entry.
  	  for (int i = 0; i < this.size(); ++i) {
        Product p = (Product) shownItems.elementAt(i);
        p.selected = false;
        this.set(i, p.name, manager.getUncheckedImage());
      }
    }
  	else if (cmd == manager.getNewProductCommand()) {
  		manager.getDetailScreen().resetFields();
  		manager.getDisplay().setCurrent(manager.getDetailScreen());
  	}
    else if (cmd == manager.getDeleteCommand()) {
      // removes every selected product, not only the shown ones
      for (int i = 0; i < manager.entries.size();) {
        Product p = (Product) manager.entries.elementAt(i);
        if (p.isSelected()) {
          manager.entries.removeElementAt(i);
          continue;
        }
        i++;
      }
      // Returns to the main screen because this list and shownItems still hold the removed
      // products until the next filterByType.
      manager.getDisplay().setCurrent(manager.getMainScreen());
    }
    else if (cmd == manager.getInfoCommand()) {
      int i = this.getSelectedIndex();
      Product p = (Product) shownItems.elementAt(i);
      Alert a = new Alert(p.name, p.summary(), null, null);
      a.setTimeout(Alert.FOREVER);
      manager.getDisplay().setCurrent(a, this);
    }
    else if (cmd == manager.getChangeCommand()) {
      int i = this.getSelectedIndex();
      Product p = (Product) shownItems.elementAt(i);
      manager.getDetailScreen().showRecord(p);
      manager.getDisplay().setCurrent(manager.getDetailScreen());
    }
    else if (cmd == manager.getExitCommand()) {
      manager.destroyApp(true);
      manager.notifyDestroyed();
    }
    else if (cmd == List.SELECT_COMMAND) {
      int i = this.getSelectedIndex();
      Product p = (Product) shownItems.elementAt(i);
      // Toggling one item updates its icon in place instead of rebuilding the list.
      p.selected = !p.selected;
      this.set(i, p.name, p.selected ? manager.getCheckedImage() : manager.getUncheckedImage());
	}
  }

  // a type of 0 shows all products
  public final void filterByType(int typeToDisplay) {
    this.deleteAll();
    shownItems.removeAllElements();
	for (Enumeration e = manager.entries.elements(); e.hasMoreElements();) {
	  Product p = (Product)e.nextElement();
	  // With filter 3 only products of type 3 are shown, so a product of type 0 appears only under
	  // the show-all filter.
	  if ((typeToDisplay != 0)&&(typeToDisplay != p.type))
	    continue;
	  this.append(p.name, p.selected?manager.getCheckedImage():manager.getUncheckedImage());
	  shownItems.addElement(p);
	}
  }
}
