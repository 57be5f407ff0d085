/*
 * Turns a text expression such as "2*(1,5+3)" into a Mass held in thousandths. parse calls
 * parseExpression, which sums terms; parseTerm multiplies and divides atoms. parseAtom reads a
 * number, a sign or a parenthesised sub-expression, recursing into parseExpression for the latter.
 * All of them share the cursor pos, and peekChar skips spaces as it looks. Syntax errors and
 * division by a zero divisor end in NumberFormatException.
 */
package tordevik;

/**
 * Recursive-descent parser for + - * / with parentheses over Mass; * and / bind tighter,
 * and equal operators associate left.
 */
public final class ExpressionParser {
   private String text;
   private int pos;

   ExpressionParser(String text) {
      this.text = text;
   }

   public final Mass parse() {
      Mass result = this.parseExpression();
      // The last peekChar already skipped trailing spaces, so any character left here is unparsed
      // input, such as the 3 in "2 3".
      if (this.pos < this.text.length()) {
         throw new NumberFormatException();
      } else {
         return result;
      }
   }

   private Mass parseAtom() {
      char current = this.peekChar();
      if (Character.isDigit(current)) {
         long whole = 0L;

         while(Character.isDigit(this.peekChar())) {
            whole = whole * 10L + Character.digit(this.nextChar(), 10);
         }

         // Value in thousandths; up to three fractional digits are kept.
         long milli = whole * 1000L;
         // Weights are 100, 10 and 1 for the first three fractional digits, then 0. So "1.25"
         // yields 1000 + 200 + 50 = 1250, and "1.2345" yields 1234.
         long weight = 100L;
         // Both point and comma act as the decimal separator.
         if (this.peekChar() == '.' || this.peekChar() == ',') {
            this.nextChar();

            while(Character.isDigit(this.peekChar())) {
               milli += weight * Character.digit(this.nextChar(), 10);
               weight /= 10L;
            }
         }

         return new Mass(milli);
      } else {
         switch(current) {
         case '+':
            this.nextChar();
            return this.parseAtom();
         case '-':
            this.nextChar();
            // Unary minus is zero minus the next atom, so "--3" gives 3, and "-2*3" negates only
            // the 2 before multiplying.
            return Mass.ZERO.subtract(this.parseAtom());
         case '(':
            this.nextChar();
            Mass value = this.parseExpression();
            if (this.peekChar() != ')') {
               throw new NumberFormatException();
            }

            // peekChar already found the ')' after skipping spaces, so stepping pos consumes
            // exactly it.
            ++this.pos;
            return value;
         default:
            throw new NumberFormatException();
         }
      }
   }

   private Mass parseTerm() {
      Mass result = this.parseAtom();

      while(true) {
         switch(this.peekChar()) {
         case '*':
            this.nextChar();
            result = result.multiply(this.parseAtom());
            break;
         case '/':
            this.nextChar();
            Mass divisor = this.parseAtom();
            // A zero divisor is rejected here, before Mass.divide is reached.
            if (divisor.getMilli() == 0L) {
               throw new NumberFormatException();
            }

            result = result.divide(divisor);
            break;
         default:
            return result;
         }
      }
   }

   private Mass parseExpression() {
      Mass result = this.parseTerm();

      // Folding in a loop gives "8-2-1" = (8-2)-1 = 5.
      while(true) {
         switch(this.peekChar()) {
         case '+':
            this.nextChar();
            result = result.add(this.parseTerm());
            break;
         case '-':
            this.nextChar();
            result = result.subtract(this.parseTerm());
            break;
         default:
            return result;
         }
      }
   }

   // Returns the next non-space character without consuming it, or 'E' at the end.
   private char peekChar() {
      while(this.pos < this.text.length()) {
         if (this.text.charAt(this.pos) != ' ') {
            return this.text.charAt(this.pos);
         }

         ++this.pos;
      }

      // 'E' is neither a digit nor an operator, so every loop stops on it and parseAtom rejects
      // it.
      return 'E';
   }

   private char nextChar() {
      char current = this.peekChar();
      ++this.pos;
      return current;
   }
}
