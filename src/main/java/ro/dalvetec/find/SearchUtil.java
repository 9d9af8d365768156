/*
 * Supplies the search intervals and the writing of replaced content for search sources.
 * writeContent reads the encoding that SearchResource.getReader put first in the operations list.
 */
package ro.dalvetec.find;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Set;

/**
 * Helpers of the find/replace over search sources.
 */
public class SearchUtil {

  /**
   * Private constructor.
   */
  private SearchUtil() {
  }

  /**
   * @param source A source.
   * @param encoding The encoding of the source.
   *
   * @return The parts of the content searched (TextInterval items), <code>null</code> for all of
   * it: a source read from its URL has no selection, so it is searched whole.
   */
  public static Set getSearchIntervals(SearchSource source, String encoding) {
    // Always null, so every source is searched whole.
    return null;
  }

  /**
   * Writes the new content of a source, in its encoding.
   *
   * @param content The new content.
   * @param operations What reading the source recorded: its detected encoding first, if any.
   * @param encoding The encoding of the source, <code>null</code> to use the recorded one or UTF-8.
   * @param source The source.
   * @param out Receives the encoded content.
   *
   * @throws IOException If it cannot be written.
   */
  public static void writeContent(String content, List operations, String encoding, SearchSource source,
      OutputStream out) throws IOException {
    String enc = encoding;
    // An explicit encoding wins. Otherwise, a list of ["ISO-8859-1"] gives ISO-8859-1; an empty
    // list or a non-String first entry leaves UTF-8.
    if (enc == null && operations != null && !operations.isEmpty() && operations.get(0) instanceof String) {
      enc = (String) operations.get(0);
    }
    // Charset.forName throws for an unknown or unsupported name; the stream is flushed but left
    // open for the caller.
    out.write(content.getBytes(Charset.forName(enc != null ? enc : "UTF-8")));
    out.flush();
  }
}
