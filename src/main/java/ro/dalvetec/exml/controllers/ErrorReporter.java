/*
 * Turns an exception into a log entry and, when a display exists, an error dialog. Every public
 * entry point ends in reportError, which logs first and then calls show. show builds the text with
 * composeMessage and queues the dialog on the Swing event thread. Under a headless environment
 * only the log entry remains.
 */
package ro.dalvetec.exml.controllers;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports errors: logs them and shows them to the user in an error dialog. Without a display the
 * error is only logged.
 */
public class ErrorReporter {

  private static final Logger logger = LoggerFactory.getLogger(ErrorReporter.class.getName());

  private ErrorReporter() {
  }

  /**
   * Reports an I/O error with its own message.
   *
   * @param e The error.
   */
  public static void report(Exception e) {
    // Passes no message and no title, so the dialog shows only the error's own text under the
    // title Error.
    reportError(e, null, null);
  }

  /**
   * Reports an error.
   *
   * @param e The error.
   * @param message The message shown, null for the message of the error.
   * @param title The dialog title, null for "Error".
   */
  public static void reportError(Exception e, String message, String title) {
    logger.error(e, e);
    show(e, message, title);
  }

  /**
   * Handles an exception the caller cannot recover from: logs it and tells the user.
   *
   * @param e The error.
   * @param message The message shown, null for the message of the error.
   * @param title The dialog title, null for "Error".
   */
  public static void handleException(Exception e, String message, String title) {
    reportError(e, message, title);
  }

  /**
   * Shows an exception to the user, with its message.
   *
   * @param e The error.
   * @param message The message shown, null for the message of the error.
   * @param title The dialog title, null for "Error".
   */
  public static void showException(Exception e, String message, String title) {
    reportError(e, message, title);
  }

  /**
   * @param e The error.
   * @param message The message, or null.
   * @return The text shown for the error: the message, then the error's own message.
   */
  static String composeMessage(Exception e, String message) {
    // Falls back to the class name when the error has no message. Example: "Cannot save" with an
    // error whose message is "Disk full" gives "Cannot save\nDisk full". A null message gives just
    // "Disk full". A null error with a null message gives null.
    String errorMessage = e != null ? e.getMessage() : null;
    if (errorMessage == null && e != null) {
      errorMessage = e.getClass().getName();
    }
    if (message == null) {
      return errorMessage;
    }
    return errorMessage != null ? message + "\n" + errorMessage : message;
  }

  private static void show(Exception e, String message, String title) {
    if (!GraphicsEnvironment.isHeadless()) {
      final String text = composeMessage(e, message);
      final String dialogTitle = title != null ? title : "Error";
      // invokeLater runs the dialog on the event dispatch thread, where Swing components must be
      // used, and the caller returns without waiting for the user.
      SwingUtilities.invokeLater(
          () -> JOptionPane.showMessageDialog(null, text, dialogTitle, JOptionPane.ERROR_MESSAGE));
    }
  }
}
