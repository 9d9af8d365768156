/*
 * Keeps trust decisions in a concurrent map keyed by lower-cased host, so hosts can be recorded
 * and looked up from several threads. getDecision tries the exact host first, then the name
 * without its port.
 */
package ro.dalvetec.ui.application.security;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ro.dalvetec.exml.plugin.workspace.security.Response;
import ro.dalvetec.exml.plugin.workspace.security.ResponseType;

/**
 * Hosts known to be trusted or untrusted, for example set by an add-on or an administrator.
 * A host is given as "name" or "name:port"; a name without a port covers every port.
 */
public class HostRegistry {

  /**
   * The known hosts, lower case, with their decision.
   */
  private final Map<String, HostDecision> decisions = new ConcurrentHashMap<>();

  /**
   * Records a host as trusted or untrusted.
   *
   * @param host The host, "name" or "name:port".
   * @param trusted <code>true</code> if trusted, <code>false</code> if untrusted.
   * @param reason The reason, added to the messages logged for the host. May be
   * <code>null</code>.
   */
  public void setDecision(String host, boolean trusted, String reason) {
    // Locale.ENGLISH keeps lower-casing the same under any default locale; a second decision for
    // the same host replaces the first.
    decisions.put(host.toLowerCase(Locale.ENGLISH), new HostDecision(
        new Response(trusted ? ResponseType.TRUSTED : ResponseType.UNTRUSTED), reason));
  }

  /**
   * @param host The host, "name" or "name:port".
   * @return The decision about the host: the one recorded for the host and port, else the one
   * recorded for the name, else {@link ResponseType#UNKNOWN}.
   */
  public HostDecision getDecision(String host) {
    String key = host.toLowerCase(Locale.ENGLISH);
    HostDecision decision = decisions.get(key);
    if (decision == null) {
      int colon = key.lastIndexOf(':');
      // The bracket test keeps the colons of an IPv6 address from being read as a port. Example:
      // "example.com:8080" with nothing recorded falls back to "example.com".
      if (colon > 0 && key.indexOf(']', colon) == -1) {
        decision = decisions.get(key.substring(0, colon));
      }
    }
    // A fresh UNKNOWN decision with no reason is made on each miss and is never stored.
    return decision != null ? decision
        : new HostDecision(new Response(ResponseType.UNKNOWN), null);
  }
}
