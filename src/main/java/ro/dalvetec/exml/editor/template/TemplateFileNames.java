/*
 * Picks a free file name for a new document from a template by testing numbered candidates against
 * the folder of a base location, with one public entry point and one private existence check. The
 * name is built once from the prefix, the cleaned-up name and the suffix. Each candidate is then
 * checked for a file of that name plus the extension.
 */
package ro.dalvetec.exml.editor.template;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import ro.dalvetec.basic.io.FileSystemUtil;
import ro.dalvetec.basic.util.URLUtil;

/**
 * Names the files of new documents made from templates.
 */
public final class TemplateFileNames {

  private TemplateFileNames() {
  }

  /**
   * Finds a file name that is not taken in a folder: the prefix, the name and the suffix, then
   * "_1", "_2"... when that is taken.
   *
   * @param baseUrl A location in the folder.
   * @param fileName The name the file name is made from.
   * @param prefix Put before the name.
   * @param suffix Put after the name.
   * @param extension The extension of the file, without the dot.
   * @param maxTries How many numbered names are tried.
   * @return The file name, without the extension; <code>null</code> if all the names tried are
   *         taken.
   */
  public static String findUniqueFileName(URL baseUrl, String fileName, String prefix,
      String suffix, String extension, int maxTries) {
    // A null name counts as an empty one. The name is passed through URLUtil.uncorrect and
    // FileSystemUtil.proposeValidFileName before the prefix and the suffix are added.
    String name = prefix
        + FileSystemUtil.proposeValidFileName(URLUtil.uncorrect(fileName != null ? fileName.trim() : ""), true)
        + suffix;
    // The loop runs maxTries + 1 times: the plain name first, then the numbered ones. For name
    // "topic", extension "xml" and maxTries 2, it tries topic.xml, topic_1.xml and topic_2.xml. A
    // negative maxTries tries nothing and returns null.
    for (int i = 0; i <= maxTries; i++) {
      String candidate = i == 0 ? name : name + "_" + i;
      // When the base location is not a local file, every candidate counts as free, so the plain
      // name is returned at once.
      if (!exists(baseUrl, candidate + "." + extension)) {
        return candidate;
      }
    }
    return null;
  }

  /**
   * @return <code>true</code> if the file is in the folder of the base location. Only local files
   *         are checked; other locations count as free.
   */
  private static boolean exists(URL baseUrl, String fileName) {
    // The candidate is resolved against the base location, so it lands in the same folder as the
    // base.
    try {
      URL url = new URL(baseUrl, fileName);
      if ("file".equals(url.getProtocol())) {
        File file = URLUtil.getAbsoluteFileFromFileUrl(url);
        return file != null && file.exists();
      }
    } catch (MalformedURLException e) {
      // Not a valid name: taken.
      return true;
    }
    // Protocols other than "file" are never checked on disk, so they always count as free.
    return false;
  }
}
