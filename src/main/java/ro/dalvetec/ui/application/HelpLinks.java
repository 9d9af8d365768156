/*
 * Static helpers for help pages and message details. getHelpLink builds a page address from the
 * base constant, openHelpLink hands an address to LinkHandler, and showDetails opens a modal
 * information dialog over the application's parent frame.
 */
package ro.dalvetec.ui.application;

import java.awt.Dimension;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.editor.validate.LinkHandler;
import ro.dalvetec.i18n.I18nManager;

/**
 * The links to the help pages and the details shown from messages.
 */
public class HelpLinks {

  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(HelpLinks.class.getName());

  /**
   * The base of the internal help links; a page link is the base, the page id and ".html".
   */
  public static final String INTERNAL_HELP_BASE = "http://www.editor.example/internalHelp/";

  private HelpLinks() {
  }

  /**
   * @param helpPageId The id of a help page.
   * @return The link to the page.
   */
  public static String getHelpLink(String helpPageId) {
    // For a page id such as search, the result is the base followed by search.html; a null id
    // becomes null.html through string concatenation.
    return INTERNAL_HELP_BASE + helpPageId + ".html";
  }

  /**
   * Opens a help link in the browser.
   *
   * @param link The link.
   */
  public static void openHelpLink(String link) {
    try {
      // A string that is not a valid URL is only logged as a warning, so nothing visible happens
      // for the user.
      LinkHandler.openLink(new URL(link), true);
    } catch (MalformedURLException e) {
      logger.warn("Not a help link: " + link);
    }
  }

  /**
   * Shows the details of a message in a dialog whose text can be selected and copied.
   *
   * @param details The details.
   */
  public static void showDetails(String details) {
    JTextArea area = new JTextArea(details);
    area.setEditable(false);
    // Word wrapping inside the fixed 500 by 300 scroll pane keeps long details from widening the
    // dialog, so only vertical scrolling is needed.
    area.setLineWrap(true);
    area.setWrapStyleWord(true);
    // Moving the caret to the start keeps the view at the top of the text.
    area.setCaretPosition(0);
    JScrollPane scroll = new JScrollPane(area);
    scroll.setPreferredSize(new Dimension(500, 300));
    JOptionPane.showMessageDialog(Application.getInstance().getParentFrame(), scroll,
        I18nManager.getTranslator().getString("Details"), JOptionPane.INFORMATION_MESSAGE);
  }
}
