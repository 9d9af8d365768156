package ro.dalvetec.security;

/**
 * Decides whether untrusted code may reach a host, write a file or start a thread (asking the
 * user when the policy says so).
 */
public interface ISecurityChecker {
  /**
   * @param host              The host, as "name:port".
   * @param text              The confirmation message.
   * @param forceConfirmation <code>true</code> to ask even when the host was accepted before.
   * @throws UntrustedHostException If the host may not be reached.
   */
  void verifyHost(String host, String text, boolean forceConfirmation) throws UntrustedHostException;

  /**
   * @param fileName The file.
   * @param text     The confirmation message.
   * @throws UntrustedFileException If the file may not be written.
   */
  void verifyFile(String fileName, String text) throws UntrustedFileException;

  /**
   * @param threadName The thread or thread group.
   * @param text       The confirmation message.
   * @throws UntrustedThreadException If the thread may not be started.
   */
  void verifyThread(String threadName, String text) throws UntrustedThreadException;
}
