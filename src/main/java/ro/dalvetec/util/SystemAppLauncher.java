/*
 * Wraps java.awt.Desktop. openUrl opens a file URL with the application of its file type when
 * asked and supported, and browses the URL otherwise. showInFileManager shows a file's folder.
 * openUrl reports every failure as MalformedURLException, while showInFileManager ignores
 * failures.
 */
package ro.dalvetec.util;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Opens resources with the applications of the system: the default application of a file, the
 * browser for other URLs, the file manager for a location.
 */
public final class SystemAppLauncher {

  private SystemAppLauncher() {
  }

  /**
   * Opens a URL with the system application registered for it.
   *
   * @param url The URL.
   * @param preferFileApplication <code>true</code> to open a file URL with the application of
   *          the file type instead of the browser.
   * @throws MalformedURLException If the URL cannot be given to the system.
   */
  public static void openUrl(URL url, boolean preferFileApplication) throws MalformedURLException {
    try {
      if (!Desktop.isDesktopSupported()) {
        // A missing Desktop is reported with the same exception type as a bad URL, so callers
        // handle one exception.
        throw new MalformedURLException("No system application for " + url);
      }
      Desktop desktop = Desktop.getDesktop();
      // Other protocols, or a system without OPEN support, fall back to browse, even for a file
      // URL.
      if (preferFileApplication && "file".equals(url.getProtocol()) && desktop.isSupported(Desktop.Action.OPEN)) {
        desktop.open(new File(url.toURI()));
      } else {
        desktop.browse(url.toURI());
      }
    } catch (URISyntaxException | IOException | IllegalArgumentException | UnsupportedOperationException e) {
      // initCause keeps the original failure, because MalformedURLException has no constructor
      // that takes a cause.
      MalformedURLException ex = new MalformedURLException(e.getMessage());
      ex.initCause(e);
      throw ex;
    }
  }

  /**
   * Shows a file in the file manager of the system (its folder is opened).
   *
   * @param url The file URL.
   */
  public static void showInFileManager(URL url) {
    try {
      // A URL that is not a file URL makes new File(URI) throw IllegalArgumentException, which the
      // catch below handles.
      File file = new File(url.toURI());
      Desktop desktop = Desktop.getDesktop();
      // BROWSE_FILE_DIR is used where supported. Otherwise the folder is opened: the file itself
      // if it is a folder, else its parent.
      if (desktop.isSupported(Desktop.Action.BROWSE_FILE_DIR)) {
        desktop.browseFileDirectory(file);
      } else {
        desktop.open(file.isDirectory() ? file : file.getParentFile());
      }
    } catch (URISyntaxException | IOException | IllegalArgumentException | UnsupportedOperationException e) {
      // Nothing can show the location on this system.
    }
  }
}
