/*
 * Stand-in for the registry of database drivers (kind 2: database connections). No driver is
 * installed in this build, so no driver is found.
 */
package ro.dalvetec.db;

import ro.dalvetec.db.core.DBSourceDriverInfo;

/**
 * The installed data source drivers.
 */
public class DBDriverRegistry {

  /**
   * @param driverName A driver name.
   * @return The driver, <code>null</code> if not installed.
   */
  public static DBSourceDriverInfo getDriverInfo(String driverName) {
    return null;
  }
}
