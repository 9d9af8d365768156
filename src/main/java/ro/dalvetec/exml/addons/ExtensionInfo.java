/*
 * Immutable value describing one installed add-on: its resource ID, display name, version and
 * installation folder. All four are set once by the constructor and afterwards only read through
 * getters. No value is checked, so any of them is null if the caller passes null. The filters that
 * choose the add-ons an install or uninstall request acts on receive these objects.
 */
package ro.dalvetec.exml.addons;

import java.io.File;

/**
 * The description of an installed add-on: its resource ID, name, version and the folder it is
 * installed in.
 */
public class ExtensionInfo {
  /**
   * The ID of the add-on resource.
   */
  private final String resourceId;
  /**
   * The name shown to the user.
   */
  private final String name;
  /**
   * The version.
   */
  private final String version;
  /**
   * The folder the add-on is installed in.
   */
  private final File installDir;

  /**
   * Constructor.
   *
   * @param resourceId The ID of the add-on resource.
   * @param name The name shown to the user.
   * @param version The version.
   * @param installDir The folder the add-on is installed in.
   */
  public ExtensionInfo(String resourceId, String name, String version, File installDir) {
    // The File is kept as given, not copied or resolved.
    this.resourceId = resourceId;
    this.name = name;
    this.version = version;
    this.installDir = installDir;
  }

  /**
   * @return The ID of the add-on resource.
   */
  public String getResourceId() {
    return resourceId;
  }

  /**
   * @return The name shown to the user.
   */
  public String getName() {
    return name;
  }

  /**
   * @return The version.
   */
  public String getVersion() {
    return version;
  }

  /**
   * @return The folder the add-on is installed in.
   */
  public File getInstallDir() {
    return installDir;
  }
}
