/*
 * Stands in for the slf4j Logger facade in the shapes this code calls, which the served slf4j-api
 * lacks: any object as message (error(e, e)), fatal(..) logged at ERROR with FATAL_MARKER,
 * "{}" formats whose arguments may be Suppliers resolved only when the message is written.
 * The implementation (LoggerFactory) writes to System.err and hands every message to the
 * registered log listeners with its level and marker.
 */
package org.slf4j;

/**
 * Logger for one named category.
 */
public interface Logger {

  /**
   * Marker of the messages logged through the fatal methods.
   */
  Marker FATAL_MARKER = new Marker() {
    @Override
    public String getName() {
      return "FATAL";
    }

    @Override
    public String toString() {
      return getName();
    }
  };

  /**
   * @return The logger name.
   */
  String getName();

  /**
   * @return <code>true</code> if debug messages are written.
   */
  boolean isDebugEnabled();

  /**
   * @return <code>true</code> if info messages are written.
   */
  boolean isInfoEnabled();

  /**
   * @return <code>true</code> if warning messages are written.
   */
  boolean isWarnEnabled();

  /**
   * @return <code>true</code> if error messages are written.
   */
  boolean isErrorEnabled();

  /**
   * Debug message.
   * @param message The message, any object.
   */
  void debug(Object message);

  /**
   * Debug message with its cause.
   * @param message The message, any object.
   * @param t The cause.
   */
  void debug(Object message, Throwable t);

  /**
   * Debug message formatted with "{}" placeholders.
   * @param format The format.
   * @param args Arguments, Suppliers are resolved when written. A last Throwable is the cause.
   */
  void debug(String format, Object... args);

  /**
   * Info message.
   * @param message The message, any object.
   */
  void info(Object message);

  /**
   * Info message with its cause.
   * @param message The message, any object.
   * @param t The cause.
   */
  void info(Object message, Throwable t);

  /**
   * Info message formatted with "{}" placeholders.
   * @param format The format.
   * @param args Arguments, Suppliers are resolved when written. A last Throwable is the cause.
   */
  void info(String format, Object... args);

  /**
   * Warning message.
   * @param message The message, any object.
   */
  void warn(Object message);

  /**
   * Warning message with its cause.
   * @param message The message, any object.
   * @param t The cause.
   */
  void warn(Object message, Throwable t);

  /**
   * Warning message formatted with "{}" placeholders.
   * @param format The format.
   * @param args Arguments, Suppliers are resolved when written. A last Throwable is the cause.
   */
  void warn(String format, Object... args);

  /**
   * Error message.
   * @param message The message, any object.
   */
  void error(Object message);

  /**
   * Error message with its cause.
   * @param message The message, any object.
   * @param t The cause.
   */
  void error(Object message, Throwable t);

  /**
   * Error message formatted with "{}" placeholders.
   * @param format The format.
   * @param args Arguments, Suppliers are resolved when written. A last Throwable is the cause.
   */
  void error(String format, Object... args);

  /**
   * Fatal message: logged at ERROR with {@link #FATAL_MARKER}.
   * @param message The message, any object.
   */
  void fatal(Object message);

  /**
   * Fatal message with its cause: logged at ERROR with {@link #FATAL_MARKER}.
   * @param message The message, any object.
   * @param t The cause.
   */
  void fatal(Object message, Throwable t);
}
