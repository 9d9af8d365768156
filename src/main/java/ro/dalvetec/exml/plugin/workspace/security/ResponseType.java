package ro.dalvetec.exml.plugin.workspace.security;

/**
 * What a host registry answers about a host.
 */
public enum ResponseType {
  /**
   * The host is trusted: connections go ahead without asking.
   */
  TRUSTED,
  /**
   * The host is not trusted: connections are refused without asking.
   */
  UNTRUSTED,
  /**
   * The registry does not know the host: the user is asked.
   */
  UNKNOWN
}
