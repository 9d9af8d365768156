/*
 * Carries the refusal message for a host, and getMessage(String) fills the message's placeholder
 * with the host through MessageFormat.
 */
package ro.dalvetec.security;

import java.text.MessageFormat;

/**
 * Thrown when untrusted code is refused access to a host.
 */
public class UntrustedHostException extends Exception {
  /**
   * Constructor.
   *
   * @param message The message; it may hold a "{0}" placeholder for the refused host.
   */
  public UntrustedHostException(String message) {
    super(message);
  }

  /**
   * @param target The refused host.
   * @return The message with its placeholder filled with the host.
   */
  public String getMessage(String target) {
    String m = getMessage();
    if (m == null) {
      return target;
    }
    try {
      // MessageFormat treats single quotes as escape marks. A malformed pattern throws
      // IllegalArgumentException, and then the raw message is returned unchanged.
      return MessageFormat.format(m, target);
    } catch (IllegalArgumentException e) {
      return m;
    }
  }
}
