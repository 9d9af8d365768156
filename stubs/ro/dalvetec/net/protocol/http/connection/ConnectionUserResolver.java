/*
 * Stand-in for the SharePoint and WebDAV clients, which are not rebuilt here (outside servers):
 * gives the user a connection authenticates as: the user part of the location.
 */
package ro.dalvetec.net.protocol.http.connection;

import java.net.URL;

/**
 * The user of a connection.
 */
public class ConnectionUserResolver {
  /**
   * @param url A location.
   * @return The user part of the location, <code>null</code> if it has none.
   */
  public static String getUserName(URL url) {
    String userInfo = url.getUserInfo();
    if (userInfo == null) {
      return null;
    }
    int colon = userInfo.indexOf(':');
    return colon == -1 ? userInfo : userInfo.substring(0, colon);
  }
}
