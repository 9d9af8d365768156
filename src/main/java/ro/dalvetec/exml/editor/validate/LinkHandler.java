/*
 * Sends URLs to the system browser through java.awt.Desktop and internal help links to HelpLinks.
 * Opening failures are logged and can also be shown to the user.
 */
package ro.dalvetec.exml.editor.validate;

import java.awt.Desktop;
import java.net.URISyntaxException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.exml.Application;
import ro.dalvetec.ui.application.HelpLinks;

/**
 * Opens the links activated in messages and HTML panes: web pages in the system browser, internal
 * help links in the help.
 */
public class LinkHandler {

  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(LinkHandler.class.getName());

  private LinkHandler() {
  }

  /**
   * Opens a link outside the application, with the program the system associates with it.
   *
   * @param url The link.
   * @param showErrors <code>true</code> to tell the user when the link cannot be opened.
   * @return <code>true</code> if the link was handed to the system.
   */
  public static boolean openLink(URL url, boolean showErrors) {
    try {
      // Both the Desktop support and the BROWSE action are checked, because Desktop.browse cannot
      // run without them.
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
        Desktop.getDesktop().browse(url.toURI());
        return true;
      }
      // This exception leads to the same catch as a real failure, so "no browser" is logged and
      // reported the same way.
      throw new UnsupportedOperationException("No browser is available.");
    } catch (URISyntaxException | RuntimeException | java.io.IOException e) {
      // Every failure is logged, including a null URL, which fails in toURI and is caught as a
      // RuntimeException. The dialog is shown only on request.
      logger.warn("Cannot open " + url + ": " + e.getMessage());
      if (showErrors) {
        Application.getInstance().showErrorMessage(
            "Cannot open " + url + ": " + e.getMessage());
      }
      return false;
    }
  }

  /**
   * Opens an internal help link ({@link HelpLinks#INTERNAL_HELP_BASE}...) in the help.
   *
   * @param link The link.
   */
  public static void openInternalHelp(String link) {
    HelpLinks.openHelpLink(link);
  }
}
