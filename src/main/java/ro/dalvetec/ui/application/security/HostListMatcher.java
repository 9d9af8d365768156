/*
 * Checks a host against a list of name or name:port entries, ignoring case and surrounding blanks.
 */
package ro.dalvetec.ui.application.security;

import java.util.Locale;

/**
 * Matches hosts against the trusted host lists of the options.
 */
public class HostListMatcher {

  private HostListMatcher() {
  }

  /**
   * Finds a host in a list. Names are compared without case; an entry without a port matches the
   * host on any port, an entry with a port only that port.
   *
   * @param hosts The list, "name" or "name:port" entries. May be <code>null</code>.
   * @param host The host, "name" or "name:port".
   *
   * @return <code>true</code> if an entry matches the host.
   */
  public static boolean isHostInList(String[] hosts, String host) {
    if (hosts == null || host == null) {
      return false;
    }
    String lowerHost = host.toLowerCase(Locale.ENGLISH).trim();
    String hostName = lowerHost;
    int colon = lowerHost.lastIndexOf(':');
    // A colon counts as a port separator only if no ']' follows it, so a bracketed IPv6 address
    // keeps its colons: "[::1]:80" gives name "[::1]", and "[::1]" has no port.
    if (colon > 0 && lowerHost.indexOf(']', colon) == -1) {
      hostName = lowerHost.substring(0, colon);
    }
    for (String entry : hosts) {
      if (entry == null || entry.trim().isEmpty()) {
        continue;
      }
      String lowerEntry = entry.toLowerCase(Locale.ENGLISH).trim();
      boolean entryHasPort = lowerEntry.lastIndexOf(':') > 0
          && lowerEntry.indexOf(']', lowerEntry.lastIndexOf(':')) == -1;
      // An entry with a port is compared with the full host, one without a port with the name
      // only: "example.com" matches "example.com:8080", but "example.com:80" does not match
      // "example.com".
      String candidate = entryHasPort ? lowerHost : hostName;
      if (lowerEntry.equals(candidate)) {
        return true;
      }
    }
    return false;
  }
}
