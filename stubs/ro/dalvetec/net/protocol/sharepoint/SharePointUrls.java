/*
 * Stand-in for the SharePoint and WebDAV clients, which are not rebuilt here (outside servers):
 * tells SharePoint locations apart: those with the sharepoint protocols.
 */
package ro.dalvetec.net.protocol.sharepoint;

import java.net.URL;

/**
 * SharePoint locations.
 */
public class SharePointUrls {
  /**
   * @param url A location, may be <code>null</code>.
   * @return <code>true</code> for a location with a SharePoint protocol ("sharepoint", "sharepoints").
   */
  public static boolean isSharePointUrl(URL url) {
    return url != null && url.getProtocol().startsWith("sharepoint");
  }
}
