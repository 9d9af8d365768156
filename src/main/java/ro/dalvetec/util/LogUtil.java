/*
 * A static helper that passes an ErrorLogAppender to LoggerFactory as a log listener.
 */
package ro.dalvetec.util;

import org.slf4j.LoggerFactory;

import ro.dalvetec.exml.log.ErrorLogAppender;

/**
 * Connects the application's log appenders to the logging.
 */
public class LogUtil {

  private LogUtil() {
  }

  /**
   * Registers an appender: from now on it receives every message the loggers write.
   *
   * @param appender The appender.
   */
  public static void registerAppender(ErrorLogAppender appender) {
    // Nothing here checks whether the appender was already registered, and nothing removes it.
    LoggerFactory.addLogListener(appender);
  }
}
