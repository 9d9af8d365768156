package ro.dalvetec.fsv.sharepoint.api.entity;

/**
 * A SharePoint resource (a file or a folder of a document library).
 */
public interface SharePointEntity {
  /**
   * @param name The property name, without the "ows_" prefix.
   * @return The property value, <code>null</code> if absent.
   */
  String getProperty(String name);

  /**
   * @return The server relative path.
   */
  String getPath();

  /**
   * @return <code>true</code> for a folder.
   */
  boolean isFolder();

  /**
   * @return The item ID.
   */
  String getId();

  /**
   * @return The user that checked out the resource, <code>null</code> if not checked out.
   */
  String getCheckOutUser();

  /**
   * @return The absolute (encoded) URL.
   */
  String getUrl();

  /**
   * @return The name.
   */
  String getName();
}
