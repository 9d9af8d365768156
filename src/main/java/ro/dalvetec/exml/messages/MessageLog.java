/*
 * Keeps an in-memory, process-wide list of messages, each optionally tied to a document system ID,
 * and mirrors every message to the SLF4J log at warn level. All access to the list synchronizes on
 * the list itself. Readers get a snapshot copy, so iterating never meets concurrent changes.
 * Messages stay until they are cleared per document.
 */
package ro.dalvetec.exml.messages;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The application message log: messages about documents and configuration, kept until cleared.
 * Each message is also written to the application log.
 */
public class MessageLog {

  private static final Logger logger = LoggerFactory.getLogger(MessageLog.class.getName());

  /**
   * One logged message.
   */
  public static final class Message {
    private final String systemID;
    private final String text;

    Message(String systemID, String text) {
      this.systemID = systemID;
      this.text = text;
    }

    /** @return The document the message is about, or null. */
    public String getSystemID() {
      return systemID;
    }

    /** @return The message text. */
    public String getText() {
      return text;
    }
  }

  private static final List<Message> messages = new ArrayList<>();

  private MessageLog() {
  }

  /**
   * Logs a message not tied to a document.
   *
   * @param message The message.
   */
  public static void logMessage(String message) {
    logMessage(null, message);
  }

  /**
   * Logs a message about a document.
   *
   * @param systemID The document location.
   * @param message The message.
   */
  public static void logMessage(String systemID, String message) {
    synchronized (messages) {
      messages.add(new Message(systemID, message));
    }
    // The log line is prefixed with the system ID when there is one, for example "file:/a.xml: bad
    // root".
    logger.warn(systemID != null ? systemID + ": " + message : message);
  }

  /**
   * Removes the messages about a document.
   *
   * @param systemID The document location.
   */
  public static void clear(String systemID) {
    synchronized (messages) {
      // Only messages whose system ID equals the argument are removed, so messages logged without
      // a document never match. The argument must not be null, because equals is called on it.
      messages.removeIf(m -> systemID.equals(m.getSystemID()));
    }
  }

  /**
   * @return The logged messages, oldest first.
   */
  public static List<Message> getMessages() {
    synchronized (messages) {
      return new ArrayList<>(messages);
    }
  }
}
