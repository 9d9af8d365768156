/*
 * Stands in for the registry of installed add-ons (add-ons come from update sites, an outside
 * service not part of this build): no add-on is installed, so no folder belongs to one.
 */
package ro.dalvetec.exml.addons;

import java.io.File;

/**
 * The registry of installed add-ons.
 */
public final class AddonsRegistry {
  private AddonsRegistry() {
  }

  /**
   * @param directory A folder.
   * @return The add-on installed in the folder, <code>null</code>: none is installed.
   */
  public static ExtensionInfo getExtensionInfo(File directory) {
    return null;
  }

  /**
   * @param directory A folder.
   * @return <code>false</code>: no add-on is installed.
   */
  public static boolean isAddonDir(File directory) {
    return false;
  }
}
