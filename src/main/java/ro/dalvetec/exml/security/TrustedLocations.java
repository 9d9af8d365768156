/*
 * Decides whether code referenced from a location may run: the location is turned into a local
 * file and trusted only when it lies inside one of the frameworks folders. Both the file and each
 * frameworks folder go through canonical-file helpers, and the file's chain of parent directories
 * is compared with each folder.
 */
package ro.dalvetec.exml.security;

import java.io.File;
import java.net.URL;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.util.editorvars.EditorVariables;

/**
 * Tells whether code referenced from a location (a Schematron named by a document) may run: only
 * the locations inside the frameworks folders are trusted.
 */
public class TrustedLocations {

  /**
   * Private constructor.
   */
  private TrustedLocations() {
  }

  /**
   * @param location The location, a URL.
   *
   * @return <code>true</code> if the location is inside a frameworks folder.
   */
  public static boolean isTrusted(String location) {
    URL url = location != null ? URLUtil.convertToURL(location) : null;
    File file = url != null ? URLUtil.getCanonicalFileFromFileUrl(url) : null;
    if (file == null) {
      // A null location, one that is not a URL, or a URL that does not map to a local file is
      // never trusted.
      return false;
    }
    File[] dirs = EditorVariables.getAllFrameworksDirs();
    if (dirs != null) {
      for (File dir : dirs) {
        File canonicalDir = dir != null ? URLUtil.getCanonicalFile(dir) : null;
        // Null folders, and folders without a canonical form, are skipped instead of ending the
        // check.
        if (canonicalDir != null && isAncestor(canonicalDir, file)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * @return <code>true</code> if the directory holds the file.
   */
  private static boolean isAncestor(File dir, File file) {
    // The walk starts at the file itself, so a location equal to the folder counts as inside; for
    // example /fw/a/s.sch is checked as /fw/a/s.sch, then /fw/a, then /fw, which matches folder
    // /fw. File.equals compares paths, not file contents.
    for (File f = file; f != null; f = f.getParentFile()) {
      if (f.equals(dir)) {
        return true;
      }
    }
    return false;
  }
}
