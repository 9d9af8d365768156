/*
 * Receives every logged message and forwards those at or above its threshold level to the
 * registered listeners as one text. When enabled, the stack trace of the cause is added after a
 * newline, or stands alone when the message is just the exception's string form. The copy-on-write
 * listener list lets listeners be added or removed while a message is being delivered; a listener
 * added during delivery first receives the next message.
 */
package ro.dalvetec.exml.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ch.qos.logback.classic.Level;

import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

/**
 * A log appender that hands the messages logged at a level or above to its listeners, such as the
 * error console. It is registered with {@link ro.dalvetec.util.LogUtil#registerAppender}.
 */
public class ErrorLogAppender implements LoggerFactory.LogListener {

  /**
   * The least level handed on.
   */
  private final Level threshold;

  /**
   * <code>true</code> to add the stack trace of the cause to the message.
   */
  private final boolean includeStackTrace;

  /**
   * The listeners.
   */
  private final List<LogMessageListener> listeners = new CopyOnWriteArrayList<>();

  /**
   * @param threshold The least level handed on.
   * @param includeStackTrace <code>true</code> to add the stack trace of the cause to the message.
   */
  public ErrorLogAppender(Level threshold, boolean includeStackTrace) {
    this.threshold = threshold;
    this.includeStackTrace = includeStackTrace;
  }

  /**
   * @param listener Receives the messages.
   */
  public void addMessageListener(LogMessageListener listener) {
    listeners.add(listener);
  }

  /**
   * @param listener Receives the messages no more.
   */
  public void removeMessageListener(LogMessageListener listener) {
    listeners.remove(listener);
  }

  /**
   * @see org.slf4j.LoggerFactory.LogListener#logged(java.lang.String, ch.qos.logback.classic.Level, org.slf4j.Marker, java.lang.String, java.lang.Throwable)
   */
  @Override
  public void logged(String loggerName, Level level, Marker marker, String message, Throwable t) {
    // Nothing is formatted when the level is too low or no listener is registered. For example, a
    // WARN threshold drops INFO and DEBUG but passes WARN and ERROR.
    if (!level.isGreaterOrEqual(threshold) || listeners.isEmpty()) {
      return;
    }
    // A null message starts as empty text, so only the trace is sent.
    StringBuilder text = new StringBuilder(message != null ? message : "");
    if (t != null && includeStackTrace) {
      StringWriter trace = new StringWriter();
      t.printStackTrace(new PrintWriter(trace));
      // A message that is the exception itself is not repeated before its trace.
      if (text.toString().equals(String.valueOf(t))) {
        // printStackTrace already starts with the exception's string form, so a message equal to
        // it would otherwise appear twice in a row.
        text.setLength(0);
      } else {
        text.append('\n');
      }
      // trim removes the trailing line separator that printStackTrace leaves.
      text.append(trace.toString().trim());
    }
    for (LogMessageListener listener : listeners) {
      // Every listener gets the same text. An exception from one listener ends the loop, so the
      // listeners after it miss that message.
      listener.appendMessage(text.toString(), level, marker);
    }
  }
}
