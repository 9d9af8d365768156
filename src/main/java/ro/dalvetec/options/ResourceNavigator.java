/*
 * Routes requests to open the preferences to one Navigator held in a class-wide field.
 * setNavigator replaces that navigator at any time. register marks the option pages as registered
 * and installs the PreferencesDialog navigator when none is set. All the public open methods go
 * through show, which reads the navigator under the class lock and calls it outside the lock; with
 * no navigator, the request is only logged.
 */
package ro.dalvetec.options;

import java.awt.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens the preferences at given option pages. The preferences dialog of the running program
 * installs itself as the {@link Navigator}; until then the requests are logged.
 */
public class ResourceNavigator {

  private static final Logger logger = LoggerFactory.getLogger(ResourceNavigator.class.getName());

  /**
   * Shows option pages.
   */
  public interface Navigator {
    /**
     * Shows the preferences.
     *
     * @param parent   The parent component, may be <code>null</code>.
     * @param paneKeys The keys of the pages to show, <code>null</code> for all.
     * @param selected The key of the page selected first, may be <code>null</code>.
     */
    void show(Component parent, String[] paneKeys, String selected);
  }

  /**
   * The navigator of the program, may be <code>null</code>.
   */
  private static Navigator navigator;

  /**
   * <code>true</code> once the option pages of a window were registered.
   */
  private static boolean registered;

  private ResourceNavigator() {
  }

  /**
   * Sets the navigator that shows the preferences.
   *
   * @param n The navigator, <code>null</code> for none.
   */
  public static synchronized void setNavigator(Navigator n) {
    navigator = n;
  }

  /**
   * Notes that the option pages are registered, so the preferences can show them.
   */
  public static synchronized void register() {
    registered = true;
    // A navigator set earlier by setNavigator is kept; only an empty field receives the dialog's
    // navigator.
    if (navigator == null) {
      // The preferences dialog of the application shows the registered pages.
      navigator = new ro.dalvetec.exml.options.PreferencesDialog.Navigator();
    }
  }

  /**
   * @return <code>true</code> once {@link #register()} was called.
   */
  public static synchronized boolean isRegistered() {
    return registered;
  }

  /**
   * Opens the preferences on all pages.
   */
  public static void openDefault() {
    show(null, null, null);
  }

  /**
   * Opens the preferences on some pages.
   *
   * @param paneKeys The keys of the pages.
   * @param selected The key of the page selected first.
   */
  public static void openPanes(String[] paneKeys, String selected) {
    show(null, paneKeys, selected);
  }

  /**
   * Opens the preferences on all pages with one selected.
   *
   * @param paneKeys The keys of the pages to reveal.
   * @param selected The key of the page selected.
   */
  public static void navigateTo(String[] paneKeys, String selected) {
    show(null, null, selected);
  }

  /**
   * Opens the preferences at one page.
   *
   * @param parent  The parent component, may be <code>null</code>.
   * @param paneKey The key of the page.
   */
  public static void open(Component parent, String paneKey) {
    // One key both limits the pages and selects one: for a key k, the navigator receives the page
    // list {k} and selection k.
    show(parent, new String[] {paneKey}, paneKey);
  }

  /**
   * Hands the request to the navigator.
   */
  private static void show(Component parent, String[] paneKeys, String selected) {
    Navigator n;
    // The field is read under the same lock that setNavigator and register use. The navigator is
    // then called outside the lock, so a slow or modal dialog does not block those methods.
    synchronized (ResourceNavigator.class) {
      n = navigator;
    }
    if (n != null) {
      n.show(parent, paneKeys, selected);
    } else {
      // The warning names the selected key, which is null when openDefault was called.
      logger.warn("No preferences dialog to show the page " + selected);
    }
  }
}
