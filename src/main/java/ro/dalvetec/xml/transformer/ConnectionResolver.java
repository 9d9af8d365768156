/*
 * Looks up a database connection by its session name across the two connection kinds that
 * DBConnectionManager keeps.
 */
package ro.dalvetec.xml.transformer;

import ro.dalvetec.db.DBConnectionInfo;
import ro.dalvetec.db.DBConnectionManager;

/**
 * Finds the database connection a transformation or validation engine name stands for.
 */
public class ConnectionResolver {

  /**
   * Private constructor.
   */
  private ConnectionResolver() {
  }

  /**
   * @param sessionName The connection (session) name.
   * @return The connection, <code>null</code> if none has that name.
   */
  public static DBConnectionInfo getConnectionInfo(String sessionName) {
    // Kind 0 is searched before kind 1 and the first match wins, so with the same session name
    // under both kinds the kind 0 connection is returned.
    for (int kind = 0; kind < 2; kind++) {
      for (DBConnectionInfo info : DBConnectionManager.getInstance().getConnections(kind)) {
        // Connections without a session name are skipped, and a null sessionName never matches, so
        // a null name returns null.
        if (info.getSessionName() != null && info.getSessionName().equals(sessionName)) {
          return info;
        }
      }
    }
    return null;
  }
}
