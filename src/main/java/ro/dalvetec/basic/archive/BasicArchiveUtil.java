/*
 * Provides archive helpers that use the TrueVFS TFile type directly without any user interface:
 * detecting archive entries and turning file or archive URLs into files that can reach inside
 * archives.
 */
package ro.dalvetec.basic.archive;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import net.java.truevfs.access.TFile;

/**
 * Archive helpers that need no user interface: entry files and archive URLs
 * ("zip:file:/a.zip!/entry").
 */
public final class BasicArchiveUtil {

  private BasicArchiveUtil() {
  }

  /**
   * @param file A file.
   * @return <code>true</code> if the file lies inside an archive.
   */
  public static boolean isArchiveEntry(File file) {
    // Only a TFile can report its enclosing archive; any other File is never treated as an entry.
    return file instanceof TFile && ((TFile) file).getEnclArchive() != null;
  }

  /**
   * Converts an archive URL (or a file URL) to a file that reaches inside the archive.
   *
   * @param archiveURL The URL.
   * @return The file.
   * @throws IOException If the URL names no file.
   */
  public static File archiveURLToFile(URL archiveURL) throws IOException {
    try {
      String s = archiveURL.toString();
      // File URLs are converted through java.io.File first and then wrapped, so a path inside an
      // archive can still be reached.
      if (s.startsWith("file:")) {
        return new TFile(new File(archiveURL.toURI()));
      }
      // Any other scheme is given to TFile as a URI, such as "zip:file:/a.zip!/entry".
      return new TFile(new URI(s));
    } catch (URISyntaxException | IllegalArgumentException e) {
      // A bad URI, or one TFile or File rejects, becomes an IOException naming the URL.
      throw new IOException("Not a file or archive URL: " + archiveURL, e);
    }
  }
}
