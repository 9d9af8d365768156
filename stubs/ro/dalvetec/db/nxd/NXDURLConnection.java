/*
 * Stand-in for the "oxygen:" URL protocol of XML database resources (kind 2: database
 * connections). It reads the connection (session) name from the URL, "oxygen:/Session/path"; the
 * connection is the one of that name among the configured connections, of which this build has
 * none.
 */
package ro.dalvetec.db.nxd;

import java.net.URL;

import ro.dalvetec.db.DBConnectionInfo;
import ro.dalvetec.db.DBConnectionManager;

/**
 * The URL connection to a resource of an XML database.
 */
public class NXDURLConnection {

  /**
   * What an "oxygen:" URL tells.
   */
  public static class URLInfo {
    /**
     * The session name from the URL.
     */
    public String sessionName;
    /**
     * The connection of that name, <code>null</code> if none is configured.
     */
    public DBConnectionInfo connectionInfo;
    /**
     * The path of the resource in the database.
     */
    public String path;
  }

  /**
   * @param url An "oxygen:" URL.
   * @return What the URL tells.
   */
  public static URLInfo parseUrl(URL url) {
    URLInfo info = new URLInfo();
    String path = url.getPath();
    while (path.startsWith("/")) {
      path = path.substring(1);
    }
    int slash = path.indexOf('/');
    info.sessionName = slash == -1 ? path : path.substring(0, slash);
    info.path = slash == -1 ? "/" : path.substring(slash);
    for (int kind = 0; kind < 2 && info.connectionInfo == null; kind++) {
      for (DBConnectionInfo connection : DBConnectionManager.getInstance().getConnections(kind)) {
        if (info.sessionName.equals(connection.getSessionName())) {
          info.connectionInfo = connection;
        }
      }
    }
    return info;
  }
}
