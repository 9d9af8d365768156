/*
 * A single shared instance hands message and editor requests on to the Application singleton, so
 * dialogs can reach the main application through this class; each method only forwards its
 * argument and returns the result it gets back.
 */
package ro.dalvetec.exml;

import java.net.URL;

/**
 * The workspace of the application as the dialogs see it: messages and the editor.
 */
public final class ApplicationWorkspace {

  /**
   * Created when the class loads, so getInstance never returns null.
   */
  private static final ApplicationWorkspace instance = new ApplicationWorkspace();

  private ApplicationWorkspace() {
  }

  /**
   * @return The workspace.
   */
  public static ApplicationWorkspace getInstance() {
    return instance;
  }

  public void showErrorMessage(String message) {
    Application.getInstance().showErrorMessage(message);
  }

  public void showInfoMessage(String message) {
    Application.getInstance().showInfoMessage(message);
  }

  /**
   * Opens a document in the editor.
   *
   * @param url The document.
   * @return <code>true</code> if it was opened.
   */
  public boolean openInEditor(URL url) {
    return Application.getInstance().openInEditor(url);
  }
}
