/*
 * Stands in for the slf4j LoggerFactory and a simple binding behind it: it hands out loggers
 * (Logger) that write "LEVEL [MARKER] name - message" lines and stack traces to System.err
 * and pass each written message, with its logback Level and Marker, to the registered
 * LogListeners (the application's log appenders, e.g. the error dialog's). The threshold is
 * INFO unless the slf4j-simple property org.slf4j.simpleLogger.defaultLogLevel says otherwise.
 */
package org.slf4j;

import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import ch.qos.logback.classic.Level;

/**
 * Gives the loggers.
 */
public final class LoggerFactory {

  /**
   * Receives every message a logger writes.
   */
  public interface LogListener {

    /**
     * A message was logged.
     *
     * @param loggerName The logger name.
     * @param level The level.
     * @param marker The marker, <code>null</code> if none.
     * @param message The formatted message.
     * @param t The cause, <code>null</code> if none.
     */
    void logged(String loggerName, Level level, Marker marker, String message, Throwable t);
  }

  /**
   * The loggers by name.
   */
  private static final Map<String, Logger> loggers = new ConcurrentHashMap<>();

  /**
   * The listeners.
   */
  private static final List<LogListener> listeners = new CopyOnWriteArrayList<>();

  /**
   * The lowest level written.
   */
  private static final Level threshold =
      Level.toLevel(System.getProperty("org.slf4j.simpleLogger.defaultLogLevel"), Level.INFO);

  private LoggerFactory() {
  }

  /**
   * @param name The logger name.
   * @return The logger with the given name.
   */
  public static Logger getLogger(String name) {
    // Every name gets a SimpleLogger from this map, with no binding looked up, whereas slf4j asks
    // the bound ILoggerFactory for the logger.
    return loggers.computeIfAbsent(name, SimpleLogger::new);
  }

  /**
   * @param clazz The class.
   * @return The logger named after the class.
   */
  public static Logger getLogger(Class<?> clazz) {
    return getLogger(clazz.getName());
  }

  /**
   * @param listener Listener to receive the written messages.
   */
  public static void addLogListener(LogListener listener) {
    listeners.add(listener);
  }

  /**
   * @param listener Listener to remove.
   */
  public static void removeLogListener(LogListener listener) {
    listeners.remove(listener);
  }

  /**
   * Replaces each "{}" in the format by the next argument, Suppliers resolved.
   *
   * @param format The format.
   * @param args The arguments.
   * @return The message.
   */
  static String format(String format, Object[] args) {
    if (format == null || args == null) {
      return format;
    }
    StringBuilder sb = new StringBuilder(format.length() + 16);
    int from = 0;
    int argIdx = 0;
    while (argIdx < args.length) {
      int at = format.indexOf("{}", from);
      if (at == -1) {
        break;
      }
      // A double backslash before {} still counts as an escape here, whereas slf4j's
      // MessageFormatter treats it as one literal backslash followed by a substituted argument.
      if (at > 0 && format.charAt(at - 1) == '\\') {
        // Escaped placeholder.
        sb.append(format, from, at - 1).append("{}");
      } else {
        Object arg = args[argIdx++];
        // Supplier arguments are called here, whereas slf4j's MessageFormatter appends such an
        // argument through its toString without calling it.
        if (arg instanceof Supplier) {
          arg = ((Supplier<?>) arg).get();
        }
        sb.append(format, from, at).append(arg);
      }
      from = at + 2;
    }
    sb.append(format, from, format.length());
    return sb.toString();
  }

  /**
   * Logger writing to System.err and to the listeners.
   */
  private static final class SimpleLogger implements Logger {

    /**
     * The name.
     */
    private final String name;

    SimpleLogger(String name) {
      this.name = name;
    }

    @Override
    public String getName() {
      return name;
    }

    private static boolean enabled(Level level) {
      // The threshold comes only from the system property, read once at class load and shared by
      // all loggers, whereas slf4j-simple also reads simplelogger.properties and per-logger level
      // properties, which this stub ignores.
      return level.isGreaterOrEqual(threshold);
    }

    private void log(Level level, Marker marker, Object message, Throwable t) {
      if (!enabled(level)) {
        return;
      }
      String text = String.valueOf(message);
      PrintStream err = System.err;
      synchronized (err) {
        // The line carries no thread name, whereas slf4j-simple shows it in brackets by default.
        err.println(level + (marker != null ? " [" + marker.getName() + "] " : " ") + name + " - " + text);
        if (t != null) {
          t.printStackTrace(err);
        }
      }
      for (LogListener listener : listeners) {
        listener.logged(name, level, marker, text, t);
      }
    }

    private void logFormatted(Level level, String format, Object[] args) {
      if (!enabled(level)) {
        return;
      }
      Throwable t = null;
      if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable
          && countPlaceholders(format) < args.length) {
        t = (Throwable) args[args.length - 1];
      }
      log(level, null, format(format, args), t);
    }

    private static int countPlaceholders(String format) {
      int count = 0;
      if (format != null) {
        for (int i = format.indexOf("{}"); i != -1; i = format.indexOf("{}", i + 2)) {
          count++;
        }
      }
      return count;
    }

    @Override
    public boolean isDebugEnabled() {
      return enabled(Level.DEBUG);
    }

    @Override
    public boolean isInfoEnabled() {
      return enabled(Level.INFO);
    }

    @Override
    public boolean isWarnEnabled() {
      return enabled(Level.WARN);
    }

    @Override
    public boolean isErrorEnabled() {
      return enabled(Level.ERROR);
    }

    @Override
    public void debug(Object message) {
      log(Level.DEBUG, null, message, null);
    }

    @Override
    public void debug(Object message, Throwable t) {
      log(Level.DEBUG, null, message, t);
    }

    @Override
    public void debug(String format, Object... args) {
      logFormatted(Level.DEBUG, format, args);
    }

    @Override
    public void debug(Supplier<?> message) {
      if (enabled(Level.DEBUG)) {
        log(Level.DEBUG, null, message.get(), null);
      }
    }

    @Override
    public void debug(Supplier<?> message, Throwable t) {
      if (enabled(Level.DEBUG)) {
        log(Level.DEBUG, null, message.get(), t);
      }
    }

    @Override
    public void debug(String format, Supplier<?>... args) {
      logFormatted(Level.DEBUG, format, args);
    }

    @Override
    public void info(Object message) {
      log(Level.INFO, null, message, null);
    }

    @Override
    public void info(Object message, Throwable t) {
      log(Level.INFO, null, message, t);
    }

    @Override
    public void info(String format, Object... args) {
      logFormatted(Level.INFO, format, args);
    }

    @Override
    public void info(Supplier<?> message) {
      if (enabled(Level.INFO)) {
        log(Level.INFO, null, message.get(), null);
      }
    }

    @Override
    public void info(Supplier<?> message, Throwable t) {
      if (enabled(Level.INFO)) {
        log(Level.INFO, null, message.get(), t);
      }
    }

    @Override
    public void info(String format, Supplier<?>... args) {
      logFormatted(Level.INFO, format, args);
    }

    @Override
    public void warn(Object message) {
      log(Level.WARN, null, message, null);
    }

    @Override
    public void warn(Object message, Throwable t) {
      log(Level.WARN, null, message, t);
    }

    @Override
    public void warn(String format, Object... args) {
      logFormatted(Level.WARN, format, args);
    }

    @Override
    public void warn(Supplier<?> message) {
      if (enabled(Level.WARN)) {
        log(Level.WARN, null, message.get(), null);
      }
    }

    @Override
    public void warn(Supplier<?> message, Throwable t) {
      if (enabled(Level.WARN)) {
        log(Level.WARN, null, message.get(), t);
      }
    }

    @Override
    public void warn(String format, Supplier<?>... args) {
      logFormatted(Level.WARN, format, args);
    }

    @Override
    public void error(Object message) {
      log(Level.ERROR, null, message, null);
    }

    @Override
    public void error(Object message, Throwable t) {
      log(Level.ERROR, null, message, t);
    }

    @Override
    public void error(String format, Object... args) {
      logFormatted(Level.ERROR, format, args);
    }

    @Override
    public void error(Supplier<?> message) {
      if (enabled(Level.ERROR)) {
        log(Level.ERROR, null, message.get(), null);
      }
    }

    @Override
    public void error(Supplier<?> message, Throwable t) {
      if (enabled(Level.ERROR)) {
        log(Level.ERROR, null, message.get(), t);
      }
    }

    @Override
    public void error(String format, Supplier<?>... args) {
      logFormatted(Level.ERROR, format, args);
    }

    @Override
    public void fatal(Object message) {
      log(Level.ERROR, FATAL_MARKER, message, null);
    }

    @Override
    public void fatal(Object message, Throwable t) {
      log(Level.ERROR, FATAL_MARKER, message, t);
    }
  }
}
