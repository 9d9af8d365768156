package ro.dalvetec.ecss.webapp;

import ro.dalvetec.ecss.extensions.api.webapp.WebappMessage;

/**
 * Receives the messages to be shown to the user of an editing session in the browser.
 */
public interface WebappMessageSink {
  /**
   * Shows a message to the user.
   * 
   * @param message The message.
   */
  void showMessage(WebappMessage message);
}
