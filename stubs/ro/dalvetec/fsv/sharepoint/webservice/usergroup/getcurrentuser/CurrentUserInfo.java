/*
 * Stand-in for the SharePoint and WebDAV clients, which are not rebuilt here (outside servers):
 * the user a SharePoint server reports.
 */
package ro.dalvetec.fsv.sharepoint.webservice.usergroup.getcurrentuser;

/**
 * A user reported by the server.
 */
public class CurrentUserInfo {
  private final String name;

  /**
   * @param name The display name.
   */
  public CurrentUserInfo(String name) {
    this.name = name;
  }

  /** @return The display name. */
  public String getName() {
    return name;
  }
}
