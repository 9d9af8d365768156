/*
 * Wraps java.net.SocketPermission, which matches host patterns, port ranges and actions.
 */
package ro.dalvetec.security.permission;

/**
 * Access to the network through sockets: "host[:port]" with "connect", "listen", "accept", "resolve".
 */
public final class SocketPermission extends Permission {

  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   *
   * @param host The target.
   * @param actions The actions.
   */
  public SocketPermission(String host, String actions) {
    super(host, new java.net.SocketPermission(host, actions));
  }
}
