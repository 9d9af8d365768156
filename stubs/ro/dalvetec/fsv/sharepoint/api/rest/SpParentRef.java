/*
 * Stand-in for the SharePoint and WebDAV clients, which are not rebuilt here (outside servers):
 * the reference to the folder of a SharePoint drive item.
 */
package ro.dalvetec.fsv.sharepoint.api.rest;

/**
 * The folder of a drive item.
 */
public class SpParentRef {
  private final String driveId;
  private final String id;

  /**
   * @param driveId The drive.
   * @param id The folder item.
   */
  public SpParentRef(String driveId, String id) {
    this.driveId = driveId;
    this.id = id;
  }

  /**
   * @return The drive.
   */
  public String getDriveId() {
    return driveId;
  }

  /**
   * @return The folder item.
   */
  public String getId() {
    return id;
  }
}
