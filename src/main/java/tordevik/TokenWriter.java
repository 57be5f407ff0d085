/*
 * Writes strings through an encoding-aware writer and rethrows any IOException unchecked, so
 * callers such as writeDatabase need no throws clause; output stays buffered until flush.
 */
package tordevik;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

final class TokenWriter extends OutputStreamWriter {
   public TokenWriter(OutputStream stream, String encoding) throws UnsupportedEncodingException {
      super(stream, encoding);
   }

   public final void writeText(String text) {
      try {
         this.write(text, 0, text.length());
      } catch (IOException e) {
         throw sneakyThrow(e);
      }
   }

   // Rethrows a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
