/*
 * Stand-in for the SharePoint and WebDAV clients, which are not rebuilt here (outside servers):
 * tells the REST locations of SharePoint apart: those with the sharepoint protocols.
 */
package ro.dalvetec.net.protocol.sharepoint;

import java.net.URL;

/**
 * SharePoint REST locations.
 */
public class SharePointUrlUtil {
  /**
   * @param url A location, may be <code>null</code>.
   * @return <code>true</code> for a location reached through the REST API.
   */
  public static boolean isRestURL(URL url) {
    return SharePointUrls.isSharePointUrl(url);
  }
}
