package ro.dalvetec.ui.application.security;

import java.net.URL;
import java.security.PrivilegedAction;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.LongSupplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.db.DBConnectionInfo;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.options.VersionedOptionTags;
import ro.dalvetec.exml.plugin.workspace.security.Response;
import ro.dalvetec.exml.plugin.workspace.security.ResponseType;
import ro.dalvetec.exml.messages.MessageLog;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.security.AccessController;
import ro.dalvetec.security.ISecurityChecker;
import ro.dalvetec.security.UntrustedFileException;
import ro.dalvetec.security.UntrustedHostException;
import ro.dalvetec.security.UntrustedThreadException;
import ro.dalvetec.ui.application.HelpLinks;

/**
 * Security checker to check if a host is trusted or not.
 */
public class TrustedHostChecker implements ISecurityChecker {
  
  /**
   * Cache time-to-live for user trust decisions.
   */
  static final long CACHE_TTL_NANOS = TimeUnit.SECONDS.toNanos(10);
  
  /**
   * The decisions cache.
   * The key is the lower case host, the value is a DecisionEntry.
   */
  private final Map<String, DecisionEntry> decisionCache = new ConcurrentHashMap<>();
  
  /**
   * Keep the host registry.
   */
  private HostRegistry hostRegistry;
  
  /**
   * Clock used for TTL comparisons.
   */
  LongSupplier clock = System::nanoTime;
  
  /**
   * Logger for logging.
   */
  private static final Logger LOG = LoggerFactory.getLogger(TrustedHostChecker.class.getName());
  /**
   * Allow untrusted host.
   */
  protected static final int CHOICE_ALLOW = 0;
  /**
   * Allow untrusted host and remember this for the future.
   */
  protected static final int CHOICE_ALLOW_AND_REMEMBER = 1;
  /**
   * Deny untrusted host.
   */
  protected static final int CHOICE_DENY = 2;
  /** Translator **/
  protected static final Translator messages = I18nManager.getTranslator();
  /** The number of pending confirmation requests. */
  private int pendingConfirmations = 0;
  
  /**
   * Constructor.
   * @param hostRegistry The host registry.
   */
  public TrustedHostChecker(HostRegistry hostRegistry) {
    this.hostRegistry = hostRegistry;
  }

  /**
   * Returns the cached permission decision for the given host, or {@code null}
   * if no cached decision exists or if the cached decision has expired.
   * <p>
   * Expired entries are removed from the cache when detected.
   * </p>
   *
   * @param host The host to look up.
   * @return {@code Boolean.TRUE} if the host was cached as permitted,
   *         {@code Boolean.FALSE} if cached as denied, or {@code null} if
   *         there is no live cache entry.
   */
  private Boolean getCachedDecision(String host) {
    Boolean result = null;
    // Keys are lower-cased with a fixed locale, so "Example.COM" and "example.com" share one entry
    // whatever the default locale.
    String key = host.toLowerCase(Locale.ENGLISH);
    DecisionEntry entry = decisionCache.get(key);
    if (entry != null) {
      // An entry stays valid for 10 seconds after it was recorded.
      if (isCacheEntryValid(entry, clock.getAsLong())) {
        result = entry.trusted;
      } else {
        // The entry has expired; remove it as long as nobody replaced it concurrently.
        decisionCache.remove(key, entry);
      }
    }
    return result;
  }
  
  /**
   * Records a user trust decision for the given host, stamping it with the
   * current nano time. Before recording, all expired entries are purged to
   * prevent unbounded map growth. Entries that have exceeded
   * {@link #CACHE_TTL_NANOS} are removed.
   *
   * @param host     The host whose decision is being cached.
   * @param accepted {@code true} if the host was granted trust, {@code false}
   *                 if it was denied.
   */
  private void cacheDecision(String host, boolean accepted) {
    // One timestamp serves both the sweep and the new entry.
    long now = clock.getAsLong();
    // Sweep expired entries so the map does not grow without bound.
    decisionCache.values().removeIf(e -> !isCacheEntryValid(e, now));
    // Replaces any earlier decision for the host and restarts its 10-second window.
    decisionCache.put(host.toLowerCase(Locale.ENGLISH), new DecisionEntry(accepted, now));
  }
  
  /**
   * Checks whether the supplied cache entry is still within its time-to-live.
   *
   * @param entry The cache entry to evaluate ; must not be {@code null}.
   * @param now   The current time in nanoseconds, typically obtained from
   *              {@link #clock}.
   * @return {@code true} if the entry age is strictly less than
   *         {@link #CACHE_TTL_NANOS}; {@code false} when it has expired.
   */
  private static boolean isCacheEntryValid(DecisionEntry entry, long now) {
    // Compares the difference, since nanoTime values only mean something relative to each other.
    // Recorded at 5_000_000_000, the entry is valid at 14_999_999_999 and expired at
    // 15_000_000_000.
    return now - entry.timestamp < CACHE_TTL_NANOS;
  }
  
  /**
   * Asks the user to confirm writing to a file.
   *
   * @param fileName The file location.
   * @param text The text displayed in a dialog.
   * @throws UntrustedFileException If the user rejects writing.
   * @see ro.dalvetec.security.ISecurityChecker#verifyFile(java.lang.String, java.lang.String)
   */
  @Override
  public void verifyFile(final String fileName, final String text) throws UntrustedFileException {
    // File writes are never cached or remembered; every call shows the dialog.
    boolean acceptedHost = AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
        @Override
        public Boolean run() {
          final String allowButton = messages.getString("Allow");
          final String denyButton = messages.getString("deny");
          String[] buttonNames = new String[] {allowButton, denyButton};
          int[] buttonIds = new int[] {CHOICE_ALLOW, CHOICE_DENY};
          String securityString = messages.getString("security");
          int[] pressedButtons = Application.getInstance().showComplexQuestionDialog(securityString, text + "\n", buttonNames, buttonIds, null, 1);
          // Any id other than CHOICE_ALLOW rejects the write.
          boolean accepted = pressedButtons[0] == CHOICE_ALLOW;
          return Boolean.valueOf(accepted);
      }
    });

    if (!acceptedHost) {
      String writingFileRejected = messages.getString("writing_to_file_rejected");
      throw new UntrustedFileException(MessageFormat.format(writingFileRejected, fileName));
    }
  }

  /**
   * More complex check if the host is accessible or not.
   * Complex check because when the host is untrusted, not only a confirmation dialog is displayed.
   * An option to add this host to trusted list is displayed as well. If that option is chosen and
   * the user trusts the host, then that host is added in trusted hosts list.
   *
   * @param host     The host name to be checked for validity.
   * @param text The text displayed in a dialog.
   * @param forceConfirmation When set, cached user decisions are not used.
   * @throws UntrustedHostException If the host is not accessible.
   * @see ro.dalvetec.security.ISecurityChecker#verifyHost(java.lang.String, java.lang.String, boolean)
   */
  @Override
  public void verifyHost(final String host, String text, boolean forceConfirmation) throws UntrustedHostException {
    // Check the new host registry if defined
    if (hostRegistry != null) {
      // The registry decides first: UNTRUSTED throws without a dialog, TRUSTED only logs, and
      // UNKNOWN falls through to the prompt.
      HostDecision decision = hostRegistry.getDecision(host);
      Response response = decision.getResponse();
      if (response.getResponseType() == ResponseType.UNTRUSTED) {
        // Reject
        String errorMessage = decision.getRejectionMessage(host);
        MessageLog.logMessage(errorMessage);
        throw new UntrustedHostException(errorMessage);
      } else if (response.getResponseType() == ResponseType.UNKNOWN) {
        // Continue checking using the old mechanism
        confirmUntrustedHost(host, text, !forceConfirmation);
      } else if (response.getResponseType() == ResponseType.TRUSTED) {
        // Trusted
        String trustedMsg = decision.getTrustedMessage(host);
        MessageLog.logMessage(trustedMsg);
      }
    } else {
      // Without a registry every host goes through the prompt; forceConfirmation is inverted into
      // useCache.
      confirmUntrustedHost(host, text, !forceConfirmation);
    }
  }

  /**
   * Prompts the user to confirm whether an untrusted host should be allowed
   * access. If the user denies the connection, an {@link UntrustedHostException}
   * is thrown to block the operation.
   *
   * @param host       The host name to be verified.
   * @param text       An additional informational message displayed in the dialog.
   * @param useCache   When {@code true}, a previously cached user decision is
   *                   consulted before presenting a dialog; new decisions are
   *                   stored in the cache. When {@code false}, every request
   *                   re-prompts the user and no caching occurs.
   * @throws UntrustedHostException Thrown when the user explicitly rejects
   *                                access to the host.
   */
  private void confirmUntrustedHost(final String host, String text, final boolean useCache) throws UntrustedHostException {
    boolean acceptedHost = confirmHost(host, text, useCache);

    if (!acceptedHost) {
      //Rejected the Host connection
      throw new UntrustedHostException(messages.getString("connection_rejected"));
    }
  }

  /**
   * Check the host.
   * @param host The host.
   * @param text The text to display.
   * @param useCache When set the decision is cached for a given time frame
   *                 and not displayed again for the given user choice.
   * @return {@code true} if the host is permitted.
   */
  private boolean confirmHost(final String host, String text, final boolean useCache) {
    return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {

      @Override
      public Boolean run() {
        // The stored trusted.hosts list is checked first, then the database connections; a match
        // in either skips both the cache and the dialog.
        String normalizedHost = host;

        boolean isHostPermitted = false;

        // First, check in the trusted hosts
        Options options = Options.getInstance();
        String [] trustedHosts = options.getStringArrayProperty("trusted.hosts");
        if (TrustedHostChecker.containsHost(trustedHosts, normalizedHost)) {
          isHostPermitted = true;
        }
        if (!isHostPermitted) {
          // Not in the list of trusted hosts, let's check if it belongs to one of the imported or manually added DB connections
          DBConnectionInfo[] connections = (DBConnectionInfo[])options.getObjectArrayProperty(VersionedOptionTags.DATABASE_CONNECTIONS, DBConnectionInfo.class);
          if (TrustedHostChecker.isHostInConnections(connections, normalizedHost)) {
            isHostPermitted = true;
          }
        }

        // The cache is consulted only for hosts in neither list, and only when useCache is set; a
        // cached denial returns false with no dialog.
        if (!isHostPermitted && useCache) {
          Boolean cachedDecision = getCachedDecision(normalizedHost);
          if (cachedDecision != null) {
            return cachedDecision;
          }
        }

        if (!isHostPermitted) {
          String allowButtonName = messages.getString("Allow");
          String allowAndRememberButtonName = messages.getString("Allow_and_remember");
          String denyButtonName = messages.getString("deny");
          String[] buttonNames = new String[] {allowButtonName, allowAndRememberButtonName, denyButtonName};
          int[] buttonIds = new int[] {CHOICE_ALLOW, CHOICE_ALLOW_AND_REMEMBER, CHOICE_DENY};

          int option = CHOICE_DENY;
          boolean canDisplay = false;
          Application application = Application.getInstance();
          // Check if we are already on the EDT.
          if (!application.isEventDispatchThread()) {
            // Check that the EDT is responsive.
            final Semaphore semaphore = new Semaphore(0);
            // A no-op task is queued on the event dispatch thread; if it runs within 4 seconds,
            // that thread is taken as free to show a dialog. Otherwise option stays CHOICE_DENY
            // and the refusal is logged.
            application.invokeLater(new Runnable() {
              @Override
              public void run() {
                semaphore.release(1);
              }
            });

            try {
              // If after a period of 4 secs the EDT is still busy, refuse to continue
              // as we presume it cannot be free for a dialog
              canDisplay = semaphore.tryAcquire(4000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
              // Forget
            }
          } else {
            // On the event dispatch thread the queued task could not run while this thread waits,
            // so the probe would always time out; the dialog is shown directly.
            canDisplay = true;
          }
          if (canDisplay) {
            // Do not overlap the display of many "security dialogs"
            option = askUserForHostTrust(host, text, buttonNames, buttonIds, useCache);
          } else {
            String refusalMessage = text + ".\n\n The Event Dispatch Thread was busy so user interaction was not possible. The connection was refused automatically.\n\n"+
                messages.getString("How_to_manage_trusted_hosts") + ":\n" + HelpLinks.getHelpLink("trusted-hosts-settings");
            LOG.error(refusalMessage);
            MessageLog.logMessage(refusalMessage);
          }
          // Only the two allow choices permit the host; CHOICE_DENY or an unset -1 refuse it.
          isHostPermitted = option == CHOICE_ALLOW || option == CHOICE_ALLOW_AND_REMEMBER;
        }

        return Boolean.valueOf(isHostPermitted);
      }
    });
  }

  /**
   * Add a host to the list of trusted hosts in options.
   *
   * @param host              host to add in the list of trusted hosts.
   * @param options           process global options.
   * @param trustedHosts      list of trusted hosts.
   */
  private static synchronized void addTrustedHost(String host, Options options, String[] trustedHosts) {
    // Appends the host as the last element, and the grown array is stored back into the options.
    // ["a","b"] becomes ["a","b",host].
    String[] newTrustedHosts = new String[trustedHosts.length + 1];
    System.arraycopy(trustedHosts, 0, newTrustedHosts, 0, trustedHosts.length);
    newTrustedHosts[newTrustedHosts.length - 1] = host;

    options.setStringArrayProperty("trusted.hosts", newTrustedHosts);
  }

  /**
   * Check if the host belongs to one of the database connections.
   *
   * @param connections The database connections.
   * @param host The host, optionally followed by ":" and the port.
   * @return true if a connection uses the host.
   */
  private static synchronized boolean isHostInConnections(DBConnectionInfo[] connections, String host) {
    boolean isHostPermitted = false;

    // A connection's host comes from getHost(), then its URL, then its WebDAV URL; connections
    // with none are skipped. Any single match makes the result true.
    for (int i = 0; i < connections.length; i++) {
      DBConnectionInfo connection = connections[i];
      String connectionHost = connection.getHost();
      if (connectionHost == null) {
        String url = connection.getURL();
        if (url == null) {
          url = connection.getWebdavUrl();
        }
        if (url != null) {
          URL convertedUrl = URLUtil.convertToURL(url);
          if (convertedUrl != null) {
            connectionHost = convertedUrl.getHost();
          }
        }
      }
      if (connectionHost != null) {
        if (host.equals(connectionHost)) {
          isHostPermitted = true;
        } else {
          // Check if the name of the host is "host:port"
          int indexToLastColon = host.lastIndexOf(':');
          if (indexToLastColon != -1) {
            String onlyTheHostName = host.substring(0, indexToLastColon);
            if (onlyTheHostName.equals(connectionHost)) {
              isHostPermitted = true;
            }
          }
        }
      }
    }

    return isHostPermitted;
  }

  /**
   * Check if the host is in list of hosts.
   *
   * @param trustedHosts      list of trusted hosts.
   * @param host              host to check in the list of trusted hosts.
   *
   * @return true if the host is in list of trusted hosts, false otherwise.
   */
  private static synchronized boolean containsHost(String[] trustedHosts, String host) {
    return HostListMatcher.isHostInList(trustedHosts, host);
  }

  /**
   * Ask the user to allow the host or not.
   *
   * @param host The host to display.
   * @param text The text to display.
   * @param buttonNames the button names.
   * @param buttonIds the button ids.
   * @param useCache When set, cached decisions are used and new ones are cached.
   *
   * @return the chosen option.
   */
  private int askUserForHostTrust(String host, String text, String[] buttonNames, int[] buttonIds, boolean useCache) {
    // -1 means no answer yet; only the recheck or the dialog below sets it.
    int option = -1;
    if (option == -1) {
      boolean someoneElseAlreadyAnswered = false;
      boolean askedUser = false;
      // Check if we are already on the EDT.
      boolean canDoOnEDT = Application.getInstance().isEventDispatchThread();
      if (LOG.isDebugEnabled()) {
        LOG.debug("Prepare to request confirmation.");
      }
      // Background threads wait while any confirmation is pending, so their dialogs appear one at
      // a time; the event dispatch thread never waits but still counts itself.
      synchronized (this) {
        // If not already on EDT.
        if (!canDoOnEDT) {
          // Prevent overlap.
          if (LOG.isDebugEnabled()) {
            LOG.debug("Confirmation in progress. Wait.");
          }
          while (pendingConfirmations > 0) {
            // Set only when this thread actually waited, which triggers the recheck below.
            someoneElseAlreadyAnswered = true;
            try {
              wait();
            } catch (InterruptedException e) {
              if (LOG.isDebugEnabled()) {
                LOG.debug(e, e);
              }
            }
          }
          pendingConfirmations++;
        } else {
          if (LOG.isDebugEnabled()) {
            LOG.debug("EDT thread. Present anyway because it is dangerous to block EDT.");
          }
          // Do not block the EDT.
          pendingConfirmations++;
        }
      }
      if (LOG.isDebugEnabled()) {
        LOG.info("Request confirmation.");
      }
      try {
        // Check and get again the trusted hosts, someone may have answered the same request in the meantime.
        if (someoneElseAlreadyAnswered) {
          // While this thread waited, an earlier dialog may have added the host to trusted.hosts
          // or cached an answer, so both are read again before prompting. A listed host maps to
          // CHOICE_ALLOW_AND_REMEMBER, but askedUser stays false, so it is not appended again.
          boolean yes = false;
          Options options = Options.getInstance();
          String [] trustedHosts = options.getStringArrayProperty("trusted.hosts");
          if (containsHost(trustedHosts, host)) {
            yes = true;
          }
          if (LOG.isDebugEnabled()) {
            LOG.debug("Check one more time if the fost is trusted: " + yes);
          }
          if (yes) {
            option = CHOICE_ALLOW_AND_REMEMBER;
          } else if (useCache) {
            // If still unknown and the cache is enabled, check the latest user decision from the temp cache.
            Boolean cachedDecision = getCachedDecision(host);
            if (cachedDecision != null) {
              option = cachedDecision ? CHOICE_ALLOW : CHOICE_DENY;
            }
          }
        }

        // If the cache has no (permission or prohibition) decision, then, and only then, ask the user
        if (option == -1) {
          askedUser = true;
          // Element [0] is the id of the chosen button; CHOICE_DENY is the default. The question
          // shows the host without a trailing :443 or :80.
          option = Application.getInstance().showComplexQuestionDialog(
            messages.getString("security"),
            text + "\n" + MessageFormat.format(messages.getString("Untrusted_host_connection_cofirmation_question"), stripDefaultPort(host)),
            buttonNames,
            buttonIds,
            null,
            CHOICE_DENY, messages.getString("How_to_manage_trusted_hosts"), "trusted-hosts-settings", false)[0];
        }
      } finally {
        synchronized (this) {
          // Runs in finally, so the counter drops even if the dialog throws. Only this thread's
          // own answer is stored: "remember" goes permanently into the options, while a plain
          // allow or deny is cached only when useCache is set.
          if (askedUser && option == CHOICE_ALLOW_AND_REMEMBER) {
            Options options = Options.getInstance();
            String [] trustedHosts = options.getStringArrayProperty("trusted.hosts");
            addTrustedHost(host, Options.getInstance(), trustedHosts);
          } else if (askedUser && useCache &&
              (option == CHOICE_ALLOW || option == CHOICE_DENY)) {
            // Cache the decision
            cacheDecision(host, option == CHOICE_ALLOW);
          }
          // Waiters are woken only when the count reaches zero. The first to get the lock
          // increments it again, and the rest go back to waiting.
          pendingConfirmations--;
          if (pendingConfirmations == 0) {
            // Done notify others waiting.
            notifyAll();
          }
        }
      }
      if (LOG.isDebugEnabled()) {
        LOG.debug("Confirmation requested.");
      }
    }
    return option;
  }

  /**
   * @see ro.dalvetec.security.ISecurityChecker#verifyThread(java.lang.String, java.lang.String)
   */
  @Override
  public void verifyThread(final String threadName, final String text) throws UntrustedThreadException {
    // Thread creation is never cached or remembered; every call shows the dialog.
    boolean acceptedThread = AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
      @Override
      public Boolean run() {
        final String allowButton = messages.getString("Allow");
        final String denyButton = messages.getString("deny");
        String[] buttonNames = new String[] {allowButton, denyButton};
        int[] buttonIds = new int[] {CHOICE_ALLOW, CHOICE_DENY};
        String securityString = messages.getString("security");
        int[] pressedButtons = Application.getInstance().showComplexQuestionDialog(securityString, text + "\n", buttonNames, buttonIds, null, 1);
        boolean accepted = pressedButtons[0] == CHOICE_ALLOW;
        return Boolean.valueOf(accepted);
      }
    });

    if (!acceptedThread) {
      String threadRejectedMsg = messages.getString("thread_creation_rejected");
      throw new UntrustedThreadException(threadRejectedMsg);
    }
  }

  /**
   * Strip the port if it is one of the default ports 443 or 80.
   *
   * @param host - the host and port
   *
   * @return the host if the port was a default port, otherwise,
   *         the host followed by ":" followed by the port.
   */
  private static String stripDefaultPort(String host) {
    String port443 = ":443";
    String port80 = ":80";
    // Only a port at the very end is removed: "h:443" and "h:80" become "h", while "h:8443" and
    // "h:8080" are unchanged.
    String hostName = host.replaceFirst(port443 + "$", "");
    hostName = hostName.replaceFirst(port80 + "$", "");
    return hostName;
  }

  /**
   * A cached user decision about a host's trustworthiness.
   * <p>
   * Each entry pairs a boolean outcome ({@code trusted}) with the nano-time
   * timestamp at which the decision was recorded ({@code timestamp}).  The
   * timestamp is used by {@link #isCacheEntryValid} to enforce the TTL.
   */
  private static class DecisionEntry {
    /** {@code true} if the host was permitted; {@code false} if denied. */
    final boolean trusted;
    /** Nano-time at which this decision was recorded. */
    final long timestamp;

    /**
     * Creates a decision entry.
     *
     * @param trusted   The permission decision.
     * @param timestamp The nano-time of recording.
     */
    DecisionEntry(boolean trusted, long timestamp) {
      // Both fields are final, so an entry never changes; a new decision replaces the whole entry.
      this.trusted = trusted;
      this.timestamp = timestamp;
    }
  }
}
