package ro.dalvetec.ecss.webapp.licensing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.WeakHashSet;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.ecss.extensions.api.webapp.WebappMessage;
import ro.dalvetec.ecss.extensions.api.webapp.access.WebappPluginWorkspace;
import ro.dalvetec.ecss.extensions.api.webapp.license.UserInfo;
import ro.dalvetec.ecss.extensions.api.webapp.license.UserNotLicensedException;
import ro.dalvetec.ecss.webapp.WebappMessageSink;
import ro.dalvetec.exml.workspace.api.PluginResourceBundle;
import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;

/**
 * Manages author sessions per user for license tracking purposes.
 */
public class LicenseSessionRegistry {
  /**
   * Logger for logging.
   */
  private static final Logger LOG = LoggerFactory.getLogger(LicenseSessionRegistry.class.getName());

  /**
   * setInstance replaces the shared registry for the whole package, and getInstance returns
   * whatever was set last.
   */
  private static LicenseSessionRegistry instance = new LicenseSessionRegistry();

  private final Map<String, WeakHashSet<AuthorDocumentModel>> sessionsByUser = new HashMap<String, WeakHashSet<AuthorDocumentModel>>();

  static void setInstance(LicenseSessionRegistry instance) {
    LicenseSessionRegistry.instance = instance;
  }

  /**
   * Gets the 'singleton' instance
   *
   * @return singleton instance
   */
  public static LicenseSessionRegistry getInstance() {
    return instance;
  }

  /**
   * Checks user licensing on session activation.
   *
   * @param sink used to push notifications about license expiration. Cannot be {@code null}.
   */
  public synchronized void sessionActivated(WebappMessageSink sink) {
    UserInfo currentUser = UserLicenseTracker.getInstance().getCurrentUserInfo(); 
    LOG.debug("session activated {}", currentUser);
    // Missing user info is treated like an unlicensed user, and the client gets the expiry
    // message.
    if (currentUser == null) {
      notifyLicenseExpired(sink);
    } else {
      try {
        currentUser.checkLicensed();
      } catch (UserNotLicensedException e) {
        LOG.debug("User not licensed exception", e);

        notifyLicenseExpired(sink);
      }
    }
  }

  private static void notifyLicenseExpired(WebappMessageSink sink) {
    PluginResourceBundle bundle = ((WebappPluginWorkspace) PluginWorkspaceProvider.getPluginWorkspace()).getResourceBundle();
    WebappMessage msg = new WebappMessage(2, //severity
        bundle.getMessage(/* [[Licensing_problem]] */"Licensing_problem"), //title
        bundle.getMessage(/* [[License_expired_inactivity]] */"License_expired_inactivity"), //message text
        true //modal dialog
    );
    LOG.debug("License expired {}", msg.getMessage());
    // sink must not be null.
    sink.showMessage(msg);
  }

  /**
   * Gets all active sessions for current user.
   * 
   * @return list of sessions that are currently in use for current user.
   */
  public synchronized List<AuthorDocumentModel> getActiveSessions() {
    UserInfo currentUser = UserLicenseTracker.getInstance().getCurrentUserInfo();
    List<AuthorDocumentModel> sessionsForUser = new ArrayList<AuthorDocumentModel>();
    if (currentUser != null) {
      WeakHashSet<AuthorDocumentModel> userSessions = sessionsByUser.get(currentUser.getId());
      if (userSessions != null) {
        for (Iterator<AuthorDocumentModel> it = userSessions.iterator(); it.hasNext();) {
          AuthorDocumentModel session = it.next();
          // The set may yield null entries, and those are skipped so callers only receive live
          // sessions.
          if (session != null) {
            sessionsForUser.add(session);
          }
        }
      }
    }

    return sessionsForUser;
  }

  /**
   * Unregisters an author session for a given user.
   * 
   * @param session session to unregister from the given user.
   * @param userId ID of the user for which the session had a license.
   */
  public synchronized void sessionDestroyed(AuthorDocumentModel session, String userId) {
    WeakHashSet<AuthorDocumentModel> userSessions = sessionsByUser.get(userId);
    if (userSessions != null) {
      userSessions.remove(session);
    }
    // An unknown user counts as zero sessions, so releaseUser is still called for that user.
    int sessionCount = userSessions == null ? 0 : userSessions.size();
    LOG.debug("Session destroyed {} has {} sessions", userId, sessionCount);
    // The user is released only when the last registered session is gone.
    if (sessionCount == 0) {
      UserLicenseTracker.getInstance().releaseUser(userId);
    }
  }

  /**
   * Registers an author session for a given user.
   * 
   * @param session session to register for a given user
   * @param userId ID of the user which is assigned the session and for which a license is held.
   * @return the monitor obtained when registering the user.
   */
  public synchronized ScanProgressMonitor sessionCreated(AuthorDocumentModel session, String userId) {
    // Registration with the tracker comes first and happens on every call. If it throws, the
    // session is not recorded.
    ScanProgressMonitor progressMonitor = UserLicenseTracker.getInstance().registerUser(userId);
    
    // The set is created on the first session for a user. It stays in the map even after it
    // becomes empty.
    WeakHashSet<AuthorDocumentModel> userSessions = sessionsByUser.computeIfAbsent(userId, k -> new WeakHashSet<AuthorDocumentModel>());

    userSessions.add(session);
    
    LOG.debug("Session created {} has {} sessions", userId, userSessions.size());
    
    return progressMonitor;
  }
}
