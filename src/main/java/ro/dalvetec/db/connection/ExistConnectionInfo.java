/*
 * Mutable bean holding the settings of one eXist connection. Each setter stores its argument as
 * given and each getter returns it, with no checks, defaults or derived values. A new instance has
 * null strings and directory, and secure set to false.
 */
package ro.dalvetec.db.connection;

import java.io.File;

/**
 * The settings of a connection to an eXist database server.
 */
public class ExistConnectionInfo {
  /** The host name. */
  private String host;
  /** The port. */
  private String port;
  /** The user name. */
  private String user;
  /** The password. */
  private String password;
  /** The path of the admin client Java Web Start file on the server. */
  private String adminClientJws;
  /** <code>true</code> for an https connection. */
  private boolean secure;
  /** The local folder of the eXist client libraries. */
  private File librariesDirectory;

  /** @return The host name. */
  public String getHost() {
    // Null until setHost is called.
    return host;
  }

  /** @param host The host name. */
  public void setHost(String host) {
    this.host = host;
  }

  /** @return The port. */
  public String getPort() {
    return port;
  }

  /** @param port The port. */
  public void setPort(String port) {
    // The port is kept as text; nothing checks that it is a number or in range, so a bad value
    // only shows up where it is used.
    this.port = port;
  }

  /** @return The user name. */
  public String getUser() {
    return user;
  }

  /** @param user The user name. */
  public void setUser(String user) {
    this.user = user;
  }

  /** @return The password. */
  public String getPassword() {
    return password;
  }

  /** @param password The password. */
  public void setPassword(String password) {
    this.password = password;
  }

  /** @return The path of the admin client Java Web Start file on the server. */
  public String getAdminClientJws() {
    return adminClientJws;
  }

  /** @param adminClientJws The path of the admin client Java Web Start file on the server. */
  public void setAdminClientJws(String adminClientJws) {
    // The path is stored on its own; it is not joined here with the host, the port or the secure
    // flag.
    this.adminClientJws = adminClientJws;
  }

  /** @return <code>true</code> for an https connection. */
  public boolean isSecure() {
    return secure;
  }

  /** @param secure <code>true</code> for an https connection. */
  public void setSecure(boolean secure) {
    // Only the flag is stored; the port is not changed to follow it.
    this.secure = secure;
  }

  /** @return The local folder of the eXist client libraries. */
  public File getLibrariesDirectory() {
    return librariesDirectory;
  }

  /** @param librariesDirectory The local folder of the eXist client libraries. */
  public void setLibrariesDirectory(File librariesDirectory) {
    // Not checked to exist or to be a directory.
    this.librariesDirectory = librariesDirectory;
  }

  @Override
  public String toString() {
    return "ExistConnectionInfo{host=" + host + ", port=" + port + ", user=" + user + ", password=" + password
        + ", jws=" + adminClientJws + ", secure=" + secure + ", libraries=" + librariesDirectory + "}";
  }
}
