/*
 * Stand-in for a data source driver description (kind 2: database connections): its name and type.
 */
package ro.dalvetec.db.core;

/**
 * A data source driver.
 */
public class DBSourceDriverInfo {

  /**
   * The driver type ("eXist", "MarkLogic"...).
   */
  private final String driverType;

  /**
   * @param driverType The driver type.
   */
  public DBSourceDriverInfo(String driverType) {
    this.driverType = driverType;
  }

  /**
   * @return The driver type ("eXist", "MarkLogic"...).
   */
  public String getDriverType() {
    return driverType;
  }
}
