/*
 * Read-only holder of a stored database connection: session name, driver name, host, URL and
 * WebDAV URL, each returned exactly as stored. No constructor or setter is declared, so a new
 * instance has every field null.
 */
package ro.dalvetec.db;

/**
 * A database connection kept in the options: its session name, the driver it uses, and where
 * the server is.
 */
public class DBConnectionInfo implements ro.dalvetec.options.PersistentObject {

  /**
   * The name of the connection (the session), shown to the user.
   */
  private String sessionName;

  /**
   * The name of the data source driver the connection uses.
   */
  private String driverName;

  /**
   * The host of the database server, <code>null</code> when the connection is given by URL.
   */
  private String host;

  /**
   * The URL of the connection, <code>null</code> if none.
   */
  private String url;

  /**
   * The WebDAV URL of the connection, <code>null</code> if none.
   */
  private String webdavUrl;

  /**
   * @return The host of the database server, <code>null</code> when the connection is given by URL.
   */
  public String getHost() {
    // No default is applied here: an unset host comes back as null.
    return host;
  }

  /**
   * @return The URL of the connection, <code>null</code> if none.
   */
  public String getURL() {
    return url;
  }

  /**
   * @return The WebDAV URL of the connection, <code>null</code> if none.
   */
  public String getWebdavUrl() {
    return webdavUrl;
  }

  /**
   * @return The name of the connection (the session).
   */
  public String getSessionName() {
    return sessionName;
  }

  /**
   * @return The name of the data source driver the connection uses.
   */
  public String getDriverName() {
    return driverName;
  }

  @Override
  public Object clone() {
    try {
      // Object.clone copies the five string fields; a CloneNotSupportedException, possible only
      // when the class is not Cloneable, becomes an IllegalStateException.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
