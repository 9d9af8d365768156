package ro.dalvetec.ecss.webapp.auth;

/**
 * Authenticates the users of the web application.
 */
public interface ApplicationAuthenticationManager {
  /**
   * @param sessionId The HTTP session id.
   * @return The id of the user authenticated in that session, or <code>null</code>.
   */
  String getAuthenticatedUser(String sessionId);
}
