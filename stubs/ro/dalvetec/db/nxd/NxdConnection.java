/*
 * Stand-in for a connection to an XML database (kind 2: outside server). No server is reached.
 */
package ro.dalvetec.db.nxd;

/**
 * A connection to an XML database.
 */
public class NxdConnection {

  /**
   * @return <code>false</code>: the stand-in validates nothing on a server.
   */
  public boolean validationSupported() {
    return false;
  }
}
