package ro.dalvetec.exml.log;

import ch.qos.logback.classic.Level;

import org.slf4j.Marker;

/**
 * Receives the messages an {@link ErrorLogAppender} lets through.
 */
public interface LogMessageListener {

  /**
   * A message was logged.
   *
   * @param message The message, followed by the stack trace of its cause when it has one.
   * @param level The level.
   * @param marker The marker, <code>null</code> if none.
   */
  void appendMessage(String message, Level level, Marker marker);
}
