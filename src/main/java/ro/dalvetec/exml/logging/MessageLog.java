/*
 * Forwards diagnostic messages to an SLF4J logger named after this class, always at info level.
 * The class has only static members and cannot be instantiated.
 */
package ro.dalvetec.exml.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The log of the messages meant for the user's diagnostics (document type and CSS changes...).
 */
public class MessageLog {

  /** Logger for logging. */
  private static final Logger logger = LoggerFactory.getLogger(MessageLog.class.getName());

  /**
   * Private constructor.
   */
  private MessageLog() {
  }

  /**
   * @param message The message.
   */
  public static void log(String message) {
    logger.info(message);
  }
}
