/*
 * Stand-in for the manager of XML database connections (kind 2: outside servers). It opens no
 * connection.
 */
package ro.dalvetec.db.nxd;

import ro.dalvetec.db.DBConnectionInfo;

/**
 * Opens connections to XML databases.
 */
public class NxdConnectionManager {

  /**
   * The instance.
   */
  private static final NxdConnectionManager INSTANCE = new NxdConnectionManager();

  /**
   * @return The instance.
   */
  public static NxdConnectionManager getInstance() {
    return INSTANCE;
  }

  /**
   * @param info The connection.
   * @return The connection.
   */
  public NxdConnection getConnection(DBConnectionInfo info) {
    return new NxdConnection();
  }
}
