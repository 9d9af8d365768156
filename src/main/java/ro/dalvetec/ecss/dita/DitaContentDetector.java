/*
 * Decides by extension first, ignoring case and any query string, and reads the content only when
 * the extension does not settle it. At most the first 8192 characters are read and searched for a
 * DITA public identifier or the architecture namespace.
 */
package ro.dalvetec.ecss.dita;

import java.io.IOException;
import java.io.Reader;
import java.util.Locale;
import java.util.function.Supplier;

/**
 * Tells whether a document is DITA from its location or from the start of its content.
 */
public final class DitaContentDetector {

  /**
   * How much of the content is read.
   */
  private static final int HEAD_LENGTH = 8192;

  private DitaContentDetector() {
  }

  /**
   * @param source The location of the document, may be <code>null</code>.
   * @param content Gives the content, may be <code>null</code>.
   *
   * @return <code>true</code> for a .dita or .ditamap location, or a content with a DITA public
   * identifier or the DITA architecture namespace.
   */
  public static boolean isDITA(String source, Supplier<Reader> content) {
    if (source != null) {
      String lower = source.toLowerCase(Locale.ROOT);
      // The query is cut so that a location such as topic.DITA?rev=2 still ends with .dita after
      // lower-casing.
      int query = lower.indexOf('?');
      if (query != -1) {
        lower = lower.substring(0, query);
      }
      if (lower.endsWith(".dita") || lower.endsWith(".ditamap")) {
        return true;
      }
    }
    if (content != null) {
      // The reader from the supplier is closed by try-with-resources whatever the outcome; a null
      // reader falls through to false.
      try (Reader reader = content.get()) {
        if (reader != null) {
          char[] buf = new char[HEAD_LENGTH];
          int length = 0;
          int read;
          // read may return fewer characters than requested, so the loop keeps filling until the
          // buffer is full or the stream ends.
          while (length < buf.length && (read = reader.read(buf, length, buf.length - length)) != -1) {
            length += read;
          }
          String head = new String(buf, 0, length);
          return head.contains("-//OASIS//DTD DITA") || head.contains("http://dita.oasis-open.org/architecture/2005/");
        }
      } catch (IOException e) {
        // A read failure counts as not DITA instead of propagating.
        return false;
      }
    }
    return false;
  }
}
