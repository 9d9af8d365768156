/*
 * Stand-in for the SharePoint and WebDAV clients, which are not rebuilt here (outside servers):
 * makes the location of a SharePoint drive item.
 */
package ro.dalvetec.net.protocol.sharepoint;

import java.net.MalformedURLException;
import java.net.URL;

import ro.dalvetec.fsv.sharepoint.api.rest.SpDriveItem;

/**
 * Locations of drive items.
 */
public class SpUrlFactory {
  /**
   * @param item The item.
   * @return Its location, <code>null</code> if it has none.
   */
  public static URL createURL(SpDriveItem item) {
    try {
      return item.getWebUrl() != null ? new URL(item.getWebUrl()) : null;
    } catch (MalformedURLException e) {
      return null;
    }
  }
}
