/*
 * Sends an editor operation's error straight to the application's singleton, which shows it in an
 * error dialog, when there is no caller to pass it back to.
 */
package ro.dalvetec.exml.editor;

import ro.dalvetec.exml.Application;

/**
 * Reports to the user the errors of editor operations that have no caller to pass them to.
 */
public final class ErrorHandler2 {

  private ErrorHandler2() {
  }

  /**
   * Show the error in an error dialog of the application.
   *
   * @param t The error.
   */
  public static void handleError(Throwable t) {
    Application.getInstance().showErrorMessage(t);
  }
}
