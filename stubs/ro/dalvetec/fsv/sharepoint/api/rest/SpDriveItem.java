/*
 * Stand-in for the SharePoint and WebDAV clients, which are not rebuilt here (outside servers):
 * a file or folder of a SharePoint drive.
 */
package ro.dalvetec.fsv.sharepoint.api.rest;

/**
 * A file or folder of a drive.
 */
public class SpDriveItem {
  private final String name;
  private final String webUrl;
  private final SpParentRef parentReference;

  /**
   * @param name The name.
   * @param webUrl The location of the item on the server.
   * @param parentReference Its folder.
   */
  public SpDriveItem(String name, String webUrl, SpParentRef parentReference) {
    this.name = name;
    this.webUrl = webUrl;
    this.parentReference = parentReference;
  }

  /**
   * @return The name.
   */
  public String getName() {
    return name;
  }

  /**
   * @return The location of the item on the server.
   */
  public String getWebUrl() {
    return webUrl;
  }

  /**
   * @return Its folder.
   */
  public SpParentRef getParentReference() {
    return parentReference;
  }
}
