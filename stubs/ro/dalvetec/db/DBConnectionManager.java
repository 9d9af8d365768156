/*
 * Stand-in for the database connection manager (kind 2: eXist, MarkLogic and SQL connections are
 * outside servers). This build has no database connections: every list is empty.
 */
package ro.dalvetec.db;

import java.util.ArrayList;
import java.util.List;

/**
 * The database connections set in the options.
 */
public class DBConnectionManager {

  /**
   * The instance.
   */
  private static final DBConnectionManager INSTANCE = new DBConnectionManager();

  /**
   * @return The instance.
   */
  public static DBConnectionManager getInstance() {
    return INSTANCE;
  }

  /**
   * @param kind 0 for SQL connections, 1 for XML database (XQuery) connections.
   * @return The session names of the connections of that kind.
   */
  public String[] getConnectionNames(int kind) {
    return new String[0];
  }

  /**
   * @param kind 0 for SQL connections, 1 for XML database (XQuery) connections.
   * @return The connections of that kind.
   */
  public List<DBConnectionInfo> getConnections(int kind) {
    return new ArrayList<DBConnectionInfo>();
  }
}
