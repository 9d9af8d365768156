/*
 * Decides whether hosts, files and threads may be used by the web author without asking anyone.
 * Each check asks the SecurityPolicy and, when the policy refuses, throws the matching Untrusted
 * exception. Host checks also pass the trusted hosts currently read from the options.
 */
package ro.dalvetec.ecss.webapp.security;

import ro.dalvetec.options.NotifyableMap;
import ro.dalvetec.security.ISecurityChecker;
import ro.dalvetec.security.UntrustedFileException;
import ro.dalvetec.security.UntrustedHostException;
import ro.dalvetec.security.UntrustedThreadException;
import ro.dalvetec.ui.application.security.SecurityPolicy;

/**
 * The security checker of the web author: there is nobody to ask, so untrusted code is allowed
 * only what the policy allows, with the hosts trusted in the options.
 */
public class SecurityCheckerImpl implements ISecurityChecker {
  /**
   * Read on every host check, not cached, so a change to "trusted.hosts" applies to the next
   * check.
   */
  private final NotifyableMap options;
  private final SecurityPolicy policy;

  /**
   * @param options The options (the trusted hosts are in "trusted.hosts").
   * @param policy The policy.
   */
  public SecurityCheckerImpl(NotifyableMap options, SecurityPolicy policy) {
    this.options = options;
    this.policy = policy;
  }

  @Override
  public void verifyHost(String host, String text, boolean forceConfirmation) throws UntrustedHostException {
    // Host decisions combine the policy with the list from the options; file and thread decisions
    // rely on the policy alone.
    if (!policy.isHostAllowed(host, options.getStringArrayProperty("trusted.hosts"))) {
      // The caller's text becomes the exception message when given; otherwise a default naming the
      // host is used, for example "Untrusted host: example.com".
      throw new UntrustedHostException(text != null ? text : "Untrusted host: " + host);
    }
  }

  @Override
  public void verifyFile(String fileName, String text) throws UntrustedFileException {
    if (!policy.isFileAllowed(fileName)) {
      // As for hosts, the caller's text is preferred, otherwise the message names the file.
      throw new UntrustedFileException(text != null ? text : "Untrusted file: " + fileName);
    }
  }

  @Override
  public void verifyThread(String threadName, String text) throws UntrustedThreadException {
    if (!policy.isThreadAllowed(threadName)) {
      // As for hosts, the caller's text is preferred, otherwise the message names the thread.
      throw new UntrustedThreadException(text != null ? text : "Untrusted thread: " + threadName);
    }
  }
}
