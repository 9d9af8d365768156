/*
 * Stands in for the add-ons installer (it installs and uninstalls add-ons from update sites, an
 * outside service not part of this build): a request finds no installed add-on, and says so.
 */
package ro.dalvetec.exml.addons.install;

import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.addons.install.filter.ExtensionFilter;

/**
 * Installs and uninstalls add-ons.
 */
public class AddonsInstaller {
  /**
   * The kinds of request.
   */
  public enum RequestType {
    /** The user asked to install add-ons. */
    USER_REQUESTED_INSTALL_REQUEST,
    /** The user asked to uninstall add-ons. */
    USER_REQUESTED_UNINSTALL_REQUEST
  }

  private static final AddonsInstaller INSTANCE = new AddonsInstaller();

  /**
   * @return The installer.
   */
  public static AddonsInstaller getInstance() {
    return INSTANCE;
  }

  /**
   * Handles a request. No add-on is installed, so the user is told there is none to act on.
   *
   * @param type The request.
   * @param filter The add-ons it acts on.
   */
  public void handleRequest(RequestType type, ExtensionFilter filter) {
    Application.getInstance().showWarningMessage("No add-on is installed.", (String) null);
  }
}
