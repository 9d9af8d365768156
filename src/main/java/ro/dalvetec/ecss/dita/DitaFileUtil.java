/*
 * Reduces a path or URL to its lower-case extension and compares that with the DITA extensions;
 * only the name is checked and the file is never read.
 */
package ro.dalvetec.ecss.dita;

import java.util.Locale;

/**
 * Tells DITA files by their extension.
 */
public final class DitaFileUtil {

  private DitaFileUtil() {
  }

  /**
   * @param location A file path or URL.
   * @return The lower case extension of its file name, without query or anchor; "" when none.
   */
  static String extension(String location) {
    if (location == null) {
      return "";
    }
    String path = location;
    // The query is cut before the fragment, so a.ditamap?x=1#t and a.ditamap#t both reduce to
    // a.ditamap.
    int cut = path.indexOf('?');
    if (cut != -1) {
      path = path.substring(0, cut);
    }
    cut = path.indexOf('#');
    if (cut != -1) {
      path = path.substring(0, cut);
    }
    // Both separators count, so Windows paths and URLs both work; a dot before the last separator,
    // as in dir.v2/readme, is not taken as an extension.
    int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    int dot = path.lastIndexOf('.');
    // dot > slash also gives "" when there is no dot (index -1), and a trailing dot as in "a."
    // gives "" as well.
    return dot > slash ? path.substring(dot + 1).toLowerCase(Locale.ENGLISH) : "";
  }

  /**
   * @param location A file path or URL.
   * @return <code>true</code> for a DITA map (.ditamap or .bookmap).
   */
  public static boolean isMapFile(String location) {
    String ext = extension(location);
    return "ditamap".equals(ext) || "bookmap".equals(ext);
  }

  /**
   * @param location A file path or URL.
   * @return <code>true</code> for a DITA topic or map (.dita, .ditamap, .bookmap).
   */
  public static boolean isDitaFile(String location) {
    return "dita".equals(extension(location)) || isMapFile(location);
  }
}
