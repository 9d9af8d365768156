/*
 * Stand-in for the SharePoint and WebDAV clients, which are not rebuilt here (outside servers):
 * the OAuth session of the signed-in SharePoint user. No server is reachable, so no user is signed in.
 */
package ro.dalvetec.fsv.sharepoint.api.oauth.session;

import ro.dalvetec.fsv.sharepoint.webservice.usergroup.getcurrentuser.CurrentUserInfo;

/**
 * Holds the OAuth session.
 */
public class OAuthSessionHolder {
  /** The session. */
  public static class Session {
    /** @return The signed-in user. */
    public User getUser() {
      return new User();
    }
  }

  /** The signed-in user. */
  public static class User {
    /** @return What the server reports of the user; without a server, an unnamed user. */
    public CurrentUserInfo getUserInfo() {
      return new CurrentUserInfo(null);
    }
  }

  private static final Session session = new Session();

  /** @return The session. */
  public static Session getSession() {
    return session;
  }
}
