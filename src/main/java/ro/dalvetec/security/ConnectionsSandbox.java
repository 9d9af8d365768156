package ro.dalvetec.security;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages connection-related operations
 */
public class ConnectionsSandbox {
  /**
   * Special marker that defines the "safe connect" confirmation infrastructure.
   */
  private static final String SAFE_CONNECT_CONFIRMATION_MARKER =
      "SAFE_CONNECT_CONFIRMATION_MARKER";
  
  /**
   * Defines the URL connection context types.
   */
  private enum UrlConnectionContext {
    /** Connection is safe. No problem to establish this connection. */
    SAFE,
    /** Sandboxed context. ask for permissions if necessary. */
    SANDBOXED,
    /** Other context. Behave normally, no sandbox-driven checks are done. */
    OTHER;
  };

  /**
   * Bypass connect confirmations from threads inside hostname resolution methods
   */
  private static final Map<Thread, Integer> THREADS_IN_RESOLVE = new ConcurrentHashMap<>();

  /**
   * Upper bound on cached IP-to-host entries. Once the map grows past it, the least recently
   * accessed entry is dropped.
   */
  private static final int MAX_REVERSE_ENTRIES = 256;
  /**
   * The third constructor argument (true) makes this LinkedHashMap access-ordered, so even get()
   * reorders entries. That is why every call, reads included, goes through the synchronized
   * wrapper.
   */
  private static final Map<String, String> IP_TO_HOST_MAP =
      Collections.synchronizedMap(new LinkedHashMap<String, String>(64, 0.75f, true) {
        private static final long serialVersionUID = 1L;
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
          // Evicts right after the put that brings the size to 257, so at most 256 mappings are
          // kept.
          return size() > MAX_REVERSE_ENTRIES;
        }
      });

  /**
   * Count the current thread on the THREADS_IN_RESOLVE map
   */
  private static void countThread() {
    // synchronized the count as we want to avoid incorrect 1 -> 0 reports
    synchronized (THREADS_IN_RESOLVE) {
      //count the current thread
      THREADS_IN_RESOLVE.compute(Thread.currentThread(), (currentThreadKey, threadCount) -> {
        // Nested resolves on the same thread stack up: the first entry stores 1 and each deeper
        // one adds 1. The thread stays marked until every level has uncounted.
        return threadCount == null ? 1 : threadCount + 1;
      });
    }
  }

  /**
   * Uncount the current thread on the THREADS_IN_RESOLVE map
   */
  private static void uncountThread() {
    // uncount the current thread
    THREADS_IN_RESOLVE.compute(Thread.currentThread(), (thread, count) -> {
      /*
       * The remapping function returns null when the count drops to zero, which removes the record.
       * Otherwise, remove only one count from the existing record.
       */
      return count != null && count > 1 ? count - 1 : null;
    });
  }

  /**
   * Update the mappings from ip to host names map.
   *
   * @param host Host name or IP to update in mappings table
   */
  private static void updateReverse(String host) {
    // While the thread is counted, additionalCheckConnect returns at once for it. Any connect
    // check raised during the resolution below is therefore not processed again, including further
    // calls into this method.
    countThread();
    try {
      // resolve the host address
      InetAddress address = new InetSocketAddress(host, 0).getAddress();
      if (address != null) {
       // The key is the textual IP and the value is the name exactly as given. If the name is
       // already an IP literal, it maps to itself.
       IP_TO_HOST_MAP.put(address.getHostAddress(), host);
      }
    } finally {
      // Done in finally so the count also drops when resolution throws. Otherwise this thread
      // would skip connect checks from then on.
      uncountThread();
    }
  }

  /**
   * Gets the current URL connection context.
   * 
   * @return the URL connection context.
   */
  private static UrlConnectionContext getUrlConnectionContext() {
    // Analyze the confirmation message
    String msg = SandboxCore.getMessage(SandboxCore.ConfirmInfrastructure.Type.CONNECT);
    UrlConnectionContext urlConContext = null;
    // Only the exact marker string gives SAFE. Any other non-null message counts as sandboxed, and
    // a null message gives OTHER.
    if (SAFE_CONNECT_CONFIRMATION_MARKER.equals(msg)) {
      urlConContext = UrlConnectionContext.SAFE;
    } else if (msg != null) {
      urlConContext = UrlConnectionContext.SANDBOXED;
    } else {
      urlConContext = UrlConnectionContext.OTHER;
    }
    return urlConContext;
  }

  /**
   * Package private method which determine query mode for connections
   *
   * @return True if query mode is set, false otherwise
   */
  static boolean shouldAskForConnect() {
    // OTHER and SAFE both return false here; only a non-marker confirmation message enables
    // asking.
    return getUrlConnectionContext() == UrlConnectionContext.SANDBOXED;
  }

  /**
   * Internal method that handles the additional connect check.
   *
   * @param host     The host.
   * @param port     The port.
   */
  public static void additionalCheckConnect(final String host, final int port) {
    // Check if we are in hostname resolution methods processing
    if (!THREADS_IN_RESOLVE.containsKey(Thread.currentThread())) {
      // Now check infrastructure
      AccessController.doPrivileged((PrivilegedAction<Object>) () -> {
        // Port -1 is handled as a lookup only. The reverse map is updated and no confirmation is
        // asked.
        if (port == -1) {
          updateReverse(host);
        } else if (shouldAskForConnect()) {
          // Check if the current code has the right to connect to this host:port.
          String aHost = host;
          String resolved = IP_TO_HOST_MAP.get(host);
          if (resolved != null) {
            aHost = resolved;
          }

          // Same "host:port" shape as getHostnameAndPort produces.
          String hostName = aHost + ':' + port;
          try {
            SecurityChecker.getInstance().verifyHost(
                hostName,
                SandboxCore.getConfirmationMessage(SandboxCore.ConfirmInfrastructure.Type.CONNECT, hostName),
                true);
          } catch (UntrustedHostException ex) {
            // The code not authorized to connect to this host:port
            throw new AccessControlException(ex.getMessage(hostName));
          }
        }
        return null;
      });
    }
  }

  /**
   * Internal method that handles the additional URL connect check.
   *
   * @param urlStr The URL to connect to.
   * @param alwaysAskConfirmation True to always ask for confirmation.
   */
  public static void additionalCheckURL(final String urlStr, final boolean alwaysAskConfirmation) {
    AccessController.doPrivileged((PrivilegedAction<Object>) () -> {
      UrlConnectionContext connectionContext = getUrlConnectionContext();
      // A SAFE context skips the check entirely, even when alwaysAskConfirmation is true.
      if (connectionContext != UrlConnectionContext.SAFE) {
        try {
          boolean isSandboxed = (connectionContext == UrlConnectionContext.SANDBOXED);
          // In an OTHER context the check runs only when alwaysAskConfirmation is set, and then
          // with false as the last argument.
          if (isSandboxed || alwaysAskConfirmation) {
            String hostName = getHostnameAndPort(urlStr);
            SecurityChecker.getInstance().verifyHost(
                hostName,
                SandboxCore.getConfirmationMessage(SandboxCore.ConfirmInfrastructure.Type.CONNECT, urlStr),
                isSandboxed);
          }
        } catch (MalformedURLException e) {
          // A URL that cannot be parsed is refused rather than let through.
          throw new AccessControlException("Cannot check URL " + urlStr);
        } catch (UntrustedHostException ex) {
          throw new AccessControlException(ex.getMessage(urlStr));
        }
      }
      return null;
    });
  }

  /**
   * Parse the URL to reach host and port.
   *
   * @param urlStr The URL to connect to.
   * @return "host:port".
   * @throws MalformedURLException
   */
  public static String getHostnameAndPort(String urlStr) throws MalformedURLException {
    // getPort() is -1 when the URL names no port.
    URL url = new URL(urlStr);
    StringBuilder hostBuilder = new StringBuilder(url.getHost());
    
    int port = url.getPort();
    if ( port == -1) {
      if ("http".equals(url.getProtocol())) {
        port = 80;
      } else if ("https".equals(url.getProtocol())) {
        port = 443;
      }
    }
    if (port != -1) {
      hostBuilder.append(':').append(port);
    }
    return hostBuilder.toString();
  }

  /**
   * Runs an action with connect confirmation enabled.
   *
   * @param message The message asking for confirmation.
   * @param action The action to run with confirmation.
   *
   * @return The value produced by the privileged action.
   * @see #runInSafeConnectContext(PrivilegedAction)
   * @throws Exception If executing action throws.
   */
  public static <T> T runWithConnectConfirmation(String message, PrivilegedExceptionAction<T> action) throws Exception {
    return SandboxCore.runWithConfirmation(SandboxCore.ConfirmInfrastructure.Type.CONNECT, message, action);
  }

  /**
   * Runs an action with connect confirmation enabled.
   *
   * @param message The message asking for confirmation.
   * @param action The action to run with confirmation.
   *
   * @return The value produced by the privileged action.
   * @see #runInSafeConnectContext(PrivilegedExceptionAction)
   */
  public static <T> T runWithConnectConfirmation(final String message, final PrivilegedAction<T> action) {
    return SandboxCore.runWithConfirmation(SandboxCore.ConfirmInfrastructure.Type.CONNECT, message, action);
  }

  /**
   * Runs the given action in a safe connect context.
   * <p>
   * Do not use this method in contexts where the user's confirmation is absolutely required.
   *
   * @param action The action to run.
   *
   * @return The value produced by the privileged action.
   * @see #runWithConnectConfirmation(String, PrivilegedAction)
   */
  public static <T> T runInSafeConnectContext(final PrivilegedExceptionAction<T> action) throws Exception {
    // Runs the action under the marker message, so getUrlConnectionContext reports SAFE inside it
    // and connect checks ask nothing.
    return SandboxCore.runWithConfirmation(SandboxCore.ConfirmInfrastructure.Type.CONNECT,
        SAFE_CONNECT_CONFIRMATION_MARKER, action);
  }

  /**
   * Runs the given action in a safe connect context.
   * <p>
   * Do not use this method in contexts where the user's confirmation is absolutely required.
   *
   * @param action The action to run.
   *
   * @return The value produced by the privileged action.
   * @see #runWithConnectConfirmation(String, PrivilegedAction)
   */
  public static <T> T runInSafeConnectContext(final PrivilegedAction<T> action) {
    // Same as the overload above, for actions that throw no checked exception.
    return SandboxCore.runWithConfirmation(SandboxCore.ConfirmInfrastructure.Type.CONNECT,
        SAFE_CONNECT_CONFIRMATION_MARKER, action);
  }
}
