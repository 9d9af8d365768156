/*
 * Stands in for the add-ons support of the product (add-on installation from update sites, an
 * outside service): the add-on frame views are offered, and the AI assistant add-on, whose
 * service is not part of this build, is reported disabled.
 */
package ro.dalvetec.exml.addons;

/**
 * Add-ons support.
 */
public class AddonsSupport {
  private AddonsSupport() {
  }

  /**
   * @return <code>false</code>: the views of add-ons are offered.
   */
  public static boolean isFrameViewsDisabled() {
    return false;
  }

  /**
   * @return <code>true</code>: the AI assistant add-on is not available.
   */
  public static boolean isPositronDisabled() {
    return true;
  }
}
