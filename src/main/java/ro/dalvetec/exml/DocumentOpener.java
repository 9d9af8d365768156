/*
 * Static helpers route a link or location to the right opener. openLink sends http, https and
 * mailto links to the system browser or mail client through java.awt.Desktop and passes anything
 * else to open(String). That method turns the text into a URL with toURL and gives it to the
 * plugin workspace. Failures are logged, and they are shown to the user only when showErrors is
 * true and a workspace exists.
 */
package ro.dalvetec.exml;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.workspace.api.PluginWorkspace;
import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;

/**
 * Opens documents and links from anywhere in the application: documents in the editor, web links
 * in the system browser.
 */
public class DocumentOpener {

  private static final Logger logger = LoggerFactory.getLogger(DocumentOpener.class.getName());

  private DocumentOpener() {
  }

  /**
   * Opens a document in the editor.
   *
   * @param url The document location.
   * @param showErrors <code>true</code> to tell the user when it cannot be opened.
   * @return <code>true</code> when the document was opened.
   */
  public static boolean open(URL url, boolean showErrors) {
    // Stays false when the url or the workspace is missing, so callers get false rather than an
    // exception.
    boolean opened = false;
    PluginWorkspace workspace = PluginWorkspaceProvider.getPluginWorkspace();
    if (url != null && workspace != null) {
      opened = workspace.open(url);
      if (!opened && showErrors) {
        workspace.showErrorMessage("Cannot open: " + URLUtil.getDescription(url));
      }
    } else if (url != null) {
      logger.warn("No workspace to open " + url);
    }
    return opened;
  }

  /**
   * Opens a document in the editor.
   *
   * @param location The document location, a URL or a file path.
   * @param showErrors <code>true</code> to tell the user when it cannot be opened.
   * @return <code>true</code> when the document was opened.
   */
  public static boolean open(String location, boolean showErrors) {
    URL url = toURL(location);
    // A location that toURL cannot convert gives false with no message, even when showErrors is
    // true.
    return url != null && open(url, showErrors);
  }

  /**
   * Opens a link: web and mail links in the system browser or mail client, the others in the
   * editor.
   *
   * @param link The link.
   * @param showErrors <code>true</code> to tell the user when it cannot be opened.
   * @return <code>true</code> when the link was opened.
   */
  public static boolean openLink(String link, boolean showErrors) {
    boolean opened = false;
    if (link != null) {
      String lower = link.toLowerCase();
      if (lower.startsWith("http:") || lower.startsWith("https:") || lower.startsWith("mailto:")) {
        try {
          if (Desktop.isDesktopSupported()) {
            Desktop desktop = Desktop.getDesktop();
            // Built from the original link, not the lowercased copy; it throws URISyntaxException
            // for characters a URI forbids, such as unescaped spaces.
            URI uri = new URI(link);
            if (lower.startsWith("mailto:")) {
              desktop.mail(uri);
            } else {
              desktop.browse(uri);
            }
            // Set only when Desktop is supported and nothing was thrown; otherwise the error
            // message below may be shown.
            opened = true;
          }
        } catch (IOException | URISyntaxException | UnsupportedOperationException e) {
          logger.warn(e, e);
        }
        if (!opened && showErrors) {
          PluginWorkspace workspace = PluginWorkspaceProvider.getPluginWorkspace();
          if (workspace != null) {
            workspace.showErrorMessage("Cannot open: " + link);
          }
        }
      } else {
        opened = open(link, showErrors);
      }
    }
    return opened;
  }

  /**
   * @param location A URL or a file path.
   * @return The URL, or null when the location is neither.
   */
  static URL toURL(String location) {
    URL url = null;
    // Null or empty input returns null.
    if (location != null && !location.isEmpty()) {
      try {
        // Text with a known protocol such as "file:" or "http:" becomes a URL directly; a plain
        // path such as docs/a.xml fails here and is then treated as a file.
        url = new URL(location);
      } catch (MalformedURLException e) {
        try {
          url = URLUtil.correct(new File(location));
        } catch (MalformedURLException e1) {
          logger.warn(e1, e1);
        }
      }
    }
    return url;
  }
}
