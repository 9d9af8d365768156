/*
 * Refuses every host, file and thread request by always throwing the matching exception, whatever
 * the policy or the forceConfirmation flag.
 */
package ro.dalvetec.security;

/**
 * The security checker in force until the application sets its own: it trusts nothing, so every
 * connection, write or thread change that needs a confirmation is refused.
 */
public class UntrustChecker implements ISecurityChecker {

  @Override
  public void verifyHost(String host, String text, boolean forceConfirmation) throws UntrustedHostException {
    // A null text falls back to a default message that names the host, so the exception always
    // carries a message.
    throw new UntrustedHostException(text != null ? text : "Untrusted host: " + host);
  }

  @Override
  public void verifyFile(String fileName, String text) throws UntrustedFileException {
    throw new UntrustedFileException(text != null ? text : "Untrusted file: " + fileName);
  }

  @Override
  public void verifyThread(String threadName, String text) throws UntrustedThreadException {
    throw new UntrustedThreadException(text != null ? text : "Untrusted thread: " + threadName);
  }
}
