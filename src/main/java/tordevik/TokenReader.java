/*
 * Splits a character stream into tokens separated by any of the given characters; the default set
 * is newline, return, tab, semicolon and space. Runs of separators are skipped, so no empty token
 * is returned. Reaching the end of the stream throws EOFException and discards any partly read
 * token; the database loader uses this as its end signal.
 */
package tordevik;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

final class TokenReader extends InputStreamReader {
   private String delimiters;

   public TokenReader(InputStream stream, String encoding) throws UnsupportedEncodingException {
      super(stream, encoding);
      this.delimiters = "\n\r\t; ";
   }

   public final String readToken(String separators) {
      try {
         StringBuffer buffer = new StringBuffer();

         while(true) {
            int read;
            if ((read = this.read()) == -1) {
               throw new EOFException();
            }

            char current = (char)read;
            if (separators.indexOf(current) != -1) {
               if (buffer.length() != 0) {
                  return buffer.toString();
               }
            } else {
               buffer.append(current);
            }
         }
      } catch (IOException e) {
         // Rethrown unchecked so readToken declares nothing, yet callers can still catch
         // EOFException by its type.
         throw sneakyThrow(e);
      }
   }

   public final String readToken() {
      return this.readToken(this.delimiters);
   }

   // Rethrows a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
