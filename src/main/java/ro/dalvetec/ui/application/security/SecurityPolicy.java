/*
 * Fixed policy for untrusted code: hosts are matched against the given trusted list, and file
 * writes and thread starts are always refused.
 */
package ro.dalvetec.ui.application.security;

/**
 * What a server-side security checker allows without asking anybody: by default untrusted code
 * may reach only the trusted hosts, and may neither write files nor start threads.
 */
public class SecurityPolicy {
  /**
   * @param host The host, as "name:port".
   * @param trustedHosts The hosts trusted in the options, <code>null</code> for none.
   * @return <code>true</code> if the host may be reached.
   */
  public boolean isHostAllowed(String host, String[] trustedHosts) {
    if (host == null || trustedHosts == null) {
      return false;
    }
    // The name is the text before the first colon, so "example.com:443" gives "example.com"; a
    // host with no colon is its own name.
    String name = host.indexOf(':') >= 0 ? host.substring(0, host.indexOf(':')) : host;
    for (String trusted : trustedHosts) {
      // An entry matches the full host or the bare name, ignoring case; null entries are skipped.
      if (trusted != null && (trusted.equalsIgnoreCase(host) || trusted.equalsIgnoreCase(name))) {
        return true;
      }
    }
    return false;
  }

  /**
   * @param fileName A file untrusted code wants to write.
   * @return <code>false</code>: not allowed.
   */
  public boolean isFileAllowed(String fileName) {
    return false;
  }

  /**
   * @param threadName A thread untrusted code wants to start.
   * @return <code>false</code>: not allowed.
   */
  public boolean isThreadAllowed(String threadName) {
    return false;
  }
}
