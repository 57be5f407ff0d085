/*
 * Edits one product on a form: its name, a mass, a type, the carbohydrate, protein and fat found
 * in that mass, and GI. Saving parses each amount as an expression, converts it to a per-100 g
 * value, hands a new Product to the manager and returns to the main screen. A parse error or a
 * zero mass raises an alert instead. resetFields prepares a blank entry, showRecord loads a stored
 * product, and the calculator command evaluates one field's expression in place.
 */
package tordevik;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

final class ProductForm extends Form
	implements CommandListener, ItemCommandListener {
  private TextField nameField;
  private ChoiceGroup typeGroup;
  private TextField massField;
  private TextField carbsField;
  private TextField proteinField;
  private TextField fatField;
  private TextField giField;
  private final TordevikManager manager;

  ProductForm(TordevikManager manager) {
    super("Редактирование");
    this.manager = manager;

    nameField = new TextField("Имя", "Без имени", 32, TextField.ANY);
    nameField.setInitialInputMode("UCB_CYRILLIC");

    carbsField = new TextField("Угл.: ", "0", 25, TextField.DECIMAL);
    carbsField.setInitialInputMode("IS_FULLWIDTH_DIGITS");
    carbsField.addCommand(manager.getCalcCommand());
    carbsField.setItemCommandListener(this);

    proteinField = new TextField("Бел.: ", "0", 25, TextField.DECIMAL);
    proteinField.setInitialInputMode("IS_FULLWIDTH_DIGITS");
    proteinField.addCommand(manager.getCalcCommand());
    proteinField.setItemCommandListener(this);

    fatField = new TextField("Жир.: ", "0", 25, TextField.DECIMAL);
    fatField.setInitialInputMode("IS_FULLWIDTH_DIGITS");
    fatField.addCommand(manager.getCalcCommand());
    fatField.setItemCommandListener(this);

    // constraints follow the chosen mass input mode (expression or number)
    massField = new TextField("Масса: ", "100", 25, manager.massInputMode);
    massField.setInitialInputMode("IS_FULLWIDTH_DIGITS");
    massField.addCommand(manager.getCalcCommand());
    massField.setItemCommandListener(this);

    // GI takes no calculator command and is later parsed as a plain number, not as an expression.
    giField = new TextField("ГИ: ", "50", 25, TextField.DECIMAL);

    typeGroup = new ChoiceGroup("Тип:", ChoiceGroup.POPUP);
    // Choice indices follow the order of manager.getNames(). Save maps the selected index through
    // the parallel manager.getValues() to get the type code.
    for (Enumeration i = manager.getNames().elements(); i.hasMoreElements(); ) {
      String s = (String)i.nextElement();
      typeGroup.append(s, null);
    }

    this.append(nameField);
    this.append(massField);
    this.append(typeGroup);

    this.append(carbsField);
    this.append(proteinField);
    this.append(fatField);
    this.append(giField);

    this.addCommand(manager.getBackCommand());
    this.addCommand(manager.getSaveCommand());
    this.setCommandListener(this);
  }

  public final void commandAction(Command cmd, Displayable d) {
    if (cmd == manager.getBackCommand()) {
      manager.getDisplay().setCurrent(manager.getMainScreen());
    }
    else if (cmd == manager.getSaveCommand()) {
      try {
		  // values entered for the given mass are normalized to 100 g
		  Mass gramsInput = (new ExpressionParser(massField.getString()))
		      .parse();
		  // The amounts were entered for gramsInput grams, so dividing each by gramsInput ÷ 100
		  // gives per-100 g values. For example, 30 g of carbs in 200 g gives 30 ÷ 2 = 15.
		  Mass perGram = gramsInput.divideBy(100);
		  Mass carbs = (new ExpressionParser(carbsField.getString()))
		      .parse()
		      .divide(perGram);
		  Mass protein = (new ExpressionParser(proteinField.getString()))
		      .parse()
		      .divide(perGram);
		  Mass fat = (new ExpressionParser(fatField.getString()))
		      .parse()
		      .divide(perGram);
		  // GI uses Mass.parse rather than ExpressionParser, so it is stored as entered with no
		  // mass scaling.
		  Mass gi = Mass.parse(giField.getString());
		  int i = typeGroup.getSelectedIndex();
		  Integer j = (Integer)manager.getValues().elementAt(i);

		  Product p = new Product(nameField.getString(),
            j.intValue(), carbs, protein, fat, gi);
		  // A product of the same name and type is replaced, so a product from showRecord saved
		  // under its name and type is updated in place; any other name or type adds a new one.
		  manager.insertEntry(p);
		  manager.getDisplay().setCurrent(manager.getMainScreen());
      } catch (NumberFormatException nfe) {
		  // Both alerts return to the manager's detail screen when dismissed, and the entered text
		  // stays for correction.
		  Alert a = new Alert("Ошибка!",
		  		"Неверный формат чисел или ошибка в выражении!",
		  		null, AlertType.ERROR);
		  a.setTimeout(Alert.FOREVER);
		  manager.getDisplay().setCurrent(a, manager.getDetailScreen());
      } catch (ArithmeticException ae) {
		  // An ArithmeticException from dividing by perGram is reported as a zero mass.
		  Alert a = new Alert("Ошибка!", "Указана нулевая масса!",
		  		null, AlertType.ERROR);
		  a.setTimeout(Alert.FOREVER);
		  manager.getDisplay().setCurrent(a, manager.getDetailScreen());
      }
    }
  }

  public final void commandAction(Command cmd, Item item) {
    if (cmd == manager.getCalcCommand()) {
    	try {
		    TextField tf = (TextField)item;
		    // Replaces the field's text with the evaluated result, so later parsing sees a plain
		    // number. On a bad expression the text is left unchanged.
		    tf.setString((new ExpressionParser(tf.getString())).parse().toString());
	    } catch (NumberFormatException nfe) {
	        Alert a = new Alert("Внимание",
	  	    		"Ошибка в выражении!",
	  	    		null, AlertType.WARNING);
	  	    a.setTimeout(Alert.FOREVER);
	  	    manager.getDisplay().setCurrent(a, this);
	    }
    }
  }

  public final void resetFields() {
    carbsField.setString("0");
    proteinField.setString("0");
    fatField.setString("0");
    giField.setString("50");
    massField.setString("100");
    // Preselects the type at the same index as the main screen's current selection.
    int i = manager.getMainScreen().getSelectedIndex();
    typeGroup.setSelectedIndex(i, true);
  }

  public final void setAmounts(Mass carbs, Mass protein, Mass fat, Mass mass) {
    // Fills the amount fields with the given values as they are; no per-100 g conversion happens
    // until save.
    carbsField.setString(carbs.toString());
    proteinField.setString(protein.toString());
    fatField.setString(fat.toString());
    massField.setString(mass.toString());
  }

  public final void showRecord(Product p) {
    carbsField.setString(p.carbs.toString());
    proteinField.setString(p.protein.toString());
    fatField.setString(p.fat.toString());
    giField.setString(p.gi.toString());
    // Stored values are per 100 g, so the mass is set to 100 and saving with no edits reproduces
    // them.
    massField.setString("100");
    nameField.setString(p.getName());
    Vector vals = manager.getValues();
    // A type code missing from getValues() falls back to the first choice.
    int i = vals.indexOf(new Integer(p.type));
    if (i == -1)
    	i = 0;
    typeGroup.setSelectedIndex(i, true);
  }
}
