/*
 * Reports the add-ons support as never installed; the answer is fixed at false.
 */
package ro.dalvetec.exml.addons;

/**
 * Tells whether the add-ons support is installed. No add-ons support is installed in this
 * distribution, so the preferences offer the Add-ons page.
 */
public final class AddonsChecker {

  /**
   * No instances.
   */
  private AddonsChecker() {
  }

  /**
   * @return <code>true</code> when the add-ons support is installed.
   */
  public static boolean isInstalled() {
    return false;
  }
}
