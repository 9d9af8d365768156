/*
 * Pairs a Response with an optional reason and builds the log messages for a host from translated
 * patterns, appending the reason when one was given.
 */
package ro.dalvetec.ui.application.security;

import java.text.MessageFormat;

import ro.dalvetec.exml.plugin.workspace.security.Response;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * The decision of a {@link HostRegistry} about a host, with the messages logged for it.
 */
public class HostDecision {

  /**
   * The messages.
   */
  private static final Translator messages = I18nManager.getTranslator();

  /**
   * The answer.
   */
  private final Response response;

  /**
   * The reason of the answer, <code>null</code> if none was given.
   */
  private final String reason;

  /**
   * @param response The answer.
   * @param reason The reason of the answer, <code>null</code> if none.
   */
  public HostDecision(Response response, String reason) {
    this.response = response;
    this.reason = reason;
  }

  /**
   * @return The answer.
   */
  public Response getResponse() {
    return response;
  }

  /**
   * @param host The host.
   * @return The message telling that connecting to the host was refused, with the reason.
   */
  public String getRejectionMessage(String host) {
    // The host fills the first argument of the translated pattern; a non-null reason follows after
    // one space, and with no reason the formatted pattern is returned alone.
    String message = MessageFormat.format(messages.getString("Host_connection_rejected"), host);
    return reason != null ? message + " " + reason : message;
  }

  /**
   * @param host The host.
   * @return The message telling that the host is trusted, with the reason.
   */
  public String getTrustedMessage(String host) {
    // Built the same way as the rejection message, from the trusted pattern.
    String message = MessageFormat.format(messages.getString("Host_connection_trusted"), host);
    return reason != null ? message + " " + reason : message;
  }
}
