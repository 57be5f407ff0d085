/*
 * Builds a form with one mass field for each selected product, followed by a mass input mode
 * selector, and keeps itemRecords mapping each field to its Product. collectValues parses every
 * field into its product's grams. Back saves the values without checks, while Next requires all of
 * them to be valid and then passes the products to the calculation screen. Changing the input mode
 * recreates the other edit screens and rebuilds this form, so every field takes the new
 * constraints.
 */
package tordevik;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

final class SettingsForm extends Form
	implements CommandListener, ItemCommandListener, ItemStateListener {
  private ChoiceGroup inputModeGroup;
  /**
   * Keys are the mass fields and values are their products. Only rebuildFields clears and refills
   * it, and it loses an entry on delete.
   */
  private Hashtable itemRecords;
  private final TordevikManager manager;

  SettingsForm(TordevikManager manager) {
    super("Меню");
    this.manager = manager;
    itemRecords = new Hashtable();

    inputModeGroup = new ChoiceGroup("Ввод массы:", ChoiceGroup.POPUP);
    inputModeGroup.append("Выражение", null);
    inputModeGroup.append("Число", null);

    this.addCommand(manager.getBackCommand());
    this.addCommand(manager.getNextCommand());
    this.addCommand(manager.getExitCommand());
    this.setCommandListener(this);
    this.setItemStateListener(this);
  }

  public final void itemStateChanged(Item item) {
    if (item == inputModeGroup) {
      // Index 0 means expression entry and allows any text; index 1 restricts fields to decimal
      // numbers.
      int newMode = ((inputModeGroup.getSelectedIndex() == 0)?TextField.ANY:TextField.DECIMAL);
      if (newMode != manager.massInputMode) {
    	manager.massInputMode = newMode;
    	// screens are recreated so their fields pick up the new constraints
    	manager.setDetailScreen(new ProductForm(manager));
    	manager.setSettingsScreen(new SettingsForm2(manager));
    	// Values are collected before the rebuild, because rebuildFields discards the current
    	// fields and refills them from each product's grams.
    	collectValues();
    	rebuildFields();
      }
    }
  }

  public final void commandAction(Command cmd, Displayable d) {
    if (cmd == manager.getBackCommand()) {
      collectValues();
      manager.getDisplay().setCurrent(manager.getMainScreen());
    }
    else if (cmd == manager.getNextCommand()) {
      if (!collectValues()) {
    	  Alert a = new Alert("Внимание", "Имеются записи с неправильным кол-вом/весом", null, AlertType.WARNING);
    	  a.setTimeout(Alert.FOREVER);
    	  manager.getDisplay().setCurrent(a, this);
      } else {
	      // The calculation screen receives the products, not the fields, so it works from the
	      // grams set by collectValues.
	      manager.getDisplay().setCurrent(manager.getCalcScreen());
	      manager.getCalcScreen().setEntries(itemRecords.elements());
      }
    } else if (cmd == manager.getExitCommand()) {
    	manager.destroyApp(true);
    	manager.notifyDestroyed();
    }
  }

  public final void commandAction(Command cmd, Item item) {
    if (cmd == manager.getCalcCommand()) {
    	try {
		    TextField tf = (TextField)item;
		    tf.setString((new ExpressionParser(tf.getString())).parse().toString());
	    } catch (NumberFormatException nfe) {
	        Alert a = new Alert("Внимание",
	  	    		"Ошибка в выражении!",
	  	    		null, AlertType.WARNING);
	  	    a.setTimeout(Alert.FOREVER);
	  	    manager.getDisplay().setCurrent(a, this);
	    }
    } else if (cmd == manager.getInfoCommand()) {
      Product p = (Product)itemRecords.get(item);
      try {
	      TextField tf = (TextField)item;
	      // The typed amount is stored on the product so details() can scale to it. An unparsable
	      // amount falls back to the per-100 g summary.
	      p.grams = (new ExpressionParser(tf.getString())).parse();
	      Alert a = new Alert(p.name, p.details(), null, null);
	      a.setTimeout(Alert.FOREVER);
	      manager.getDisplay().setCurrent(a, this);
	  } catch (NumberFormatException nfe) {
	      Alert a = new Alert(p.name, p.summary(), null, null);
	      a.setTimeout(Alert.FOREVER);
	      manager.getDisplay().setCurrent(a, this);
	  }
    } else if (cmd == manager.getDeleteCommand()) {
      Product p = (Product)itemRecords.get(item);
      // Deleting a field also unselects its product, so the product stays off this form after the
      // next rebuildFields.
      p.selected = false;
      itemRecords.remove(item);
      // the last item is the input mode selector
      for (int i = 0; i<this.size() - 1; ++i) {
	  	if (this.get(i) == item) {
	  		this.delete(i);
	  		break;
	  	}
      }
    }
  }

  final void rebuildFields() {
	  deleteAll();
	  itemRecords.clear();

	  for (Enumeration e = manager.entries.elements(); e.hasMoreElements();) {
		  Product p = (Product)e.nextElement();
		  if (!p.selected)
			  continue;
		  // Grams of zero or below give an empty field rather than a number, so a newly selected
		  // product starts blank.
		  String str = p.grams.getMilli() > 0 ? String.valueOf(p.grams) : "";
		  TextField tf = new TextField(p.name, str, 25, manager.massInputMode);
		  tf.setInitialInputMode("IS_FULLWIDTH_DIGITS");
		  tf.addCommand(manager.getInfoCommand());
		  tf.addCommand(manager.getCalcCommand());
		  tf.addCommand(manager.getDeleteCommand());
		  tf.setItemCommandListener(this);
		  this.append(tf);
		  itemRecords.put(tf, p);
	  }

	  // The selector is appended last and set from massInputMode, which lets the delete loop skip
	  // the final item.
	  inputModeGroup.setSelectedIndex(manager.massInputMode == TextField.ANY ? 0 : 1, true);
	  this.append(inputModeGroup);
  }

  private boolean collectValues() {
	  boolean ok = true;
	  for (Enumeration i = itemRecords.keys(); i.hasMoreElements();) {
		  TextField tf = (TextField) i.nextElement();
		  Product p = (Product) itemRecords.get(tf);
		  try {
			  p.grams = (new ExpressionParser(tf.getString())).parse();
			  // A negative amount is kept on the product but flagged, and an unparsable one is
			  // reset to zero. Either case makes the result false, so Next shows a warning.
			  if (p.grams.getMilli() < 0)
				  ok = false;
		  } catch (NumberFormatException nfe) {
			  p.grams = Mass.ZERO;
			  ok = false;
		  }
	  }
	  return ok;
  }
}
