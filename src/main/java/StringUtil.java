/*
 * Parsing helpers: a DataInputStream over a slice of a byte array, and a string split that keeps
 * empty parts.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

public class StringUtil {
   public static DataInputStream dataInput(byte[] data, int offset, int length) {
      return new DataInputStream(new ByteArrayInputStream(data, offset, length));
   }

   /**
    * Splits at every separator: "a,b" gives {"a", "b"} and "a,,b" keeps the empty middle part.
    */
   public static String[] split(String text, String separator) {
      Vector parts = new Vector();
      int start = 0;
      int end;
      // Each match ends one part, and the search resumes after the whole separator.
      while ((end = text.indexOf(separator, start)) >= 0) {
         parts.addElement(text.substring(start, end));
         start = end + separator.length();
      }
      // The tail is always added, so text without a separator gives one part and a trailing
      // separator gives an empty last part.
      parts.addElement(text.substring(start));
      String[] result = new String[parts.size()];
      parts.copyInto(result);
      return result;
   }
}
