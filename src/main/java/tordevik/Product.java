/*
 * Holds one food product: its protein, fat, carbohydrate and GI values stored per 100 g, a numeric
 * type, and session state made of the chosen grams and a selection flag. A product is built from a
 * token stream, a binary stream or form values, and written back as tab-separated text or as
 * binary. Grams and selection are never written, and every constructor resets them to zero and
 * false.
 */
package tordevik;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

final class Product {
  protected String name;
  protected Mass carbs;
  protected Mass protein;
  protected Mass fat;
  protected Mass gi;
  protected int type;
  protected Mass grams;
  protected boolean selected;

  Product(TokenReader tk) {
    // The name is read up to a newline, tab or semicolon. The numeric fields then follow in
    // protein, fat, carbs, GI, type order, which matches writeTo.
    this.name = tk.readToken("\n\r\t;");
    this.protein = Mass.parse(tk.readToken());
    this.fat = Mass.parse(tk.readToken());
    this.carbs = Mass.parse(tk.readToken());
    this.gi = Mass.parse(tk.readToken());
    this.type = Integer.parseInt(tk.readToken());
    this.selected = false;
    grams = Mass.ZERO;
  }

  Product(DataInput dis) throws IOException {
    // Field order must match save: name, then protein, fat, carbs and GI as milli longs, then
    // type.
    this.name = dis.readUTF();
    this.protein = new Mass(dis.readLong());
    this.fat = new Mass(dis.readLong());
    this.carbs = new Mass(dis.readLong());
    this.gi = new Mass(dis.readLong());
    this.type = dis.readInt();
    this.selected = false;
    grams = Mass.ZERO;
  }

  Product(String name, int type, Mass carbs, Mass protein, Mass fat,
      Mass gi) {
    this.name = name;
    this.type = type;
    this.carbs = carbs;
    this.protein = protein;
    this.fat = fat;
    this.gi = gi;
    this.selected = false;
    grams = Mass.ZERO;
  }

  public final void writeTo(TokenWriter tw) {
	tw.writeText(name + "\t");
	tw.writeText(protein.toString() + "\t");
	tw.writeText(fat.toString() + "\t");
	tw.writeText(carbs.toString() + "\t");
	tw.writeText(gi.toString() + "\t");
	tw.writeText(String.valueOf(type) + "\r\n");
  }

  public final void save(DataOutput dos) throws IOException {
    dos.writeUTF(name);
    dos.writeLong(protein.getMilli());
    dos.writeLong(fat.getMilli());
    dos.writeLong(carbs.getMilli());
    dos.writeLong(gi.getMilli());
    dos.writeInt(type);
  }

  public final String summary() {
    return new StringBuffer()
		.append("100гр. содержит:\r\n")
		.append("Углеводов ").append(carbs).append("гр.\r\n")
		.append("Белков ").append(protein).append("гр.\r\n")
		.append("Жиров ").append(fat).append("гр.\r\n")
		.append("ГИ ").append(gi).toString();
  }

  public final String details() {
    return new StringBuffer().append(grams.toString())
		.append("гр. cодержит:\r\n")
		.append("Углеводов ").append(getCarbs()).append("гр.\r\n")
		.append("Белков ").append(getProtein()).append("гр.\r\n")
		.append("Жиров ").append(getFat()).append("гр.\r\n")
		.append("ГИ ").append(gi).append("\r\n-------\r\n")
		.append(summary()).toString();
  }

  final boolean isSelected() {
    return this.selected;
  }

  final Mass getGrams() {
    return grams;
  }

  final String getName() {
    return name;
  }

  // nutrient values are stored per 100 g
  final Mass getCarbs() {
    // Scales by the held grams as grams × value ÷ 100. For example, 150 g of a product with 20 per
    // 100 g gives 30, and zero grams gives zero.
    return grams.multiply(carbs).divideBy(100);
  }

  final Mass getProtein() {
    return grams.multiply(protein).divideBy(100);
  }

  final Mass getFat() {
    return grams.multiply(fat).divideBy(100);
  }

  final Mass getGi() {
	  // A GI of zero reads as 50 here, while summary and details print the raw stored value.
	  if (gi.getMilli() == 0)
		  return Mass.ofWhole(50);
	  else
		  return gi;
  }
}
