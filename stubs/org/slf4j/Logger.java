/*
 * Stands in for the slf4j Logger facade in the shapes this code calls, which the served slf4j-api
 * lacks: any object as message (error(e, e)), fatal(..) logged at ERROR with FATAL_MARKER,
 * "{}" formats whose arguments may be Suppliers resolved only when the message is written.
 * The implementation (LoggerFactory) writes to System.err and hands every message to the
 * registered log listeners with its level and marker.
 */
package org.slf4j;

import java.util.function.Supplier;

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
   * Debug message computed only if written.
   * @param message Gives the message.
   */
  void debug(Supplier<?> message);

  /**
   * Debug message computed only if written, with its cause.
   * @param message Gives the message.
   * @param t The cause.
   */
  void debug(Supplier<?> message, Throwable t);

  /**
   * Debug message formatted with "{}" placeholders, the arguments computed only if written.
   * @param format The format.
   * @param args Give the arguments.
   */
  void debug(String format, Supplier<?>... args);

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
   * Info message computed only if written.
   * @param message Gives the message.
   */
  void info(Supplier<?> message);

  /**
   * Info message computed only if written, with its cause.
   * @param message Gives the message.
   * @param t The cause.
   */
  void info(Supplier<?> message, Throwable t);

  /**
   * Info message formatted with "{}" placeholders, the arguments computed only if written.
   * @param format The format.
   * @param args Give the arguments.
   */
  void info(String format, Supplier<?>... args);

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
   * Warning message computed only if written.
   * @param message Gives the message.
   */
  void warn(Supplier<?> message);

  /**
   * Warning message computed only if written, with its cause.
   * @param message Gives the message.
   * @param t The cause.
   */
  void warn(Supplier<?> message, Throwable t);

  /**
   * Warning message formatted with "{}" placeholders, the arguments computed only if written.
   * @param format The format.
   * @param args Give the arguments.
   */
  void warn(String format, Supplier<?>... args);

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
   * Error message computed only if written.
   * @param message Gives the message.
   */
  void error(Supplier<?> message);

  /**
   * Error message computed only if written, with its cause.
   * @param message Gives the message.
   * @param t The cause.
   */
  void error(Supplier<?> message, Throwable t);

  /**
   * Error message formatted with "{}" placeholders, the arguments computed only if written.
   * @param format The format.
   * @param args Give the arguments.
   */
  void error(String format, Supplier<?>... args);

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
  /*
   * The plain slf4j signatures that the served libraries (Jetty, TrueVFS) are compiled against.
   */

  /**
   * @return <code>true</code> if trace messages are written; trace is written as debug.
   */
  default boolean isTraceEnabled() {
    // Unlike slf4j, where TRACE is a level of its own below DEBUG, this stub has no trace
    // threshold, so every trace form is enabled and written exactly when debug is.
    return isDebugEnabled();
  }

  /**
   * Trace message.
   * @param message The message.
   */
  default void trace(String message) {
    debug((Object) message);
  }

  /**
   * Trace message with its cause.
   * @param message The message.
   * @param t The cause.
   */
  default void trace(String message, Throwable t) {
    debug((Object) message, t);
  }

  /**
   * Trace message formatted with one argument.
   * @param format The format.
   * @param arg The argument.
   */
  default void trace(String format, Object arg) {
    debug(format, new Object[] {arg});
  }

  /**
   * Trace message formatted with two arguments.
   * @param format The format.
   * @param arg1 The first argument.
   * @param arg2 The second argument.
   */
  default void trace(String format, Object arg1, Object arg2) {
    debug(format, new Object[] {arg1, arg2});
  }

  /**
   * Debug message.
   * @param message The message.
   */
  default void debug(String message) {
    debug((Object) message);
  }

  /**
   * Debug message with its cause.
   * @param message The message.
   * @param t The cause.
   */
  default void debug(String message, Throwable t) {
    debug((Object) message, t);
  }

  /**
   * Debug message formatted with one argument.
   * @param format The format.
   * @param arg The argument.
   */
  default void debug(String format, Object arg) {
    debug(format, new Object[] {arg});
  }

  /**
   * Debug message formatted with two arguments.
   * @param format The format.
   * @param arg1 The first argument.
   * @param arg2 The second argument.
   */
  default void debug(String format, Object arg1, Object arg2) {
    debug(format, new Object[] {arg1, arg2});
  }

  /**
   * Info message.
   * @param message The message.
   */
  default void info(String message) {
    info((Object) message);
  }

  /**
   * Info message with its cause.
   * @param message The message.
   * @param t The cause.
   */
  default void info(String message, Throwable t) {
    info((Object) message, t);
  }

  /**
   * Info message formatted with one argument.
   * @param format The format.
   * @param arg The argument.
   */
  default void info(String format, Object arg) {
    info(format, new Object[] {arg});
  }

  /**
   * Info message formatted with two arguments.
   * @param format The format.
   * @param arg1 The first argument.
   * @param arg2 The second argument.
   */
  default void info(String format, Object arg1, Object arg2) {
    info(format, new Object[] {arg1, arg2});
  }

  /**
   * Warn message.
   * @param message The message.
   */
  default void warn(String message) {
    warn((Object) message);
  }

  /**
   * Warn message with its cause.
   * @param message The message.
   * @param t The cause.
   */
  default void warn(String message, Throwable t) {
    warn((Object) message, t);
  }

  /**
   * Warn message formatted with one argument.
   * @param format The format.
   * @param arg The argument.
   */
  default void warn(String format, Object arg) {
    warn(format, new Object[] {arg});
  }

  /**
   * Warn message formatted with two arguments.
   * @param format The format.
   * @param arg1 The first argument.
   * @param arg2 The second argument.
   */
  default void warn(String format, Object arg1, Object arg2) {
    warn(format, new Object[] {arg1, arg2});
  }

  /**
   * Error message.
   * @param message The message.
   */
  default void error(String message) {
    error((Object) message);
  }

  /**
   * Error message with its cause.
   * @param message The message.
   * @param t The cause.
   */
  default void error(String message, Throwable t) {
    error((Object) message, t);
  }

  /**
   * Error message formatted with one argument.
   * @param format The format.
   * @param arg The argument.
   */
  default void error(String format, Object arg) {
    error(format, new Object[] {arg});
  }

  /**
   * Error message formatted with two arguments.
   * @param format The format.
   * @param arg1 The first argument.
   * @param arg2 The second argument.
   */
  default void error(String format, Object arg1, Object arg2) {
    error(format, new Object[] {arg1, arg2});
  }

  /**
   * Trace message formatted with "{}" placeholders, written as debug.
   * @param format The format.
   * @param args The arguments.
   */
  default void trace(String format, Object... args) {
    debug(format, args);
  }

  /*
   * The marker forms TrueVFS calls: the marker only sorts the messages there, so they are
   * written as the plain forms.
   */

  /** @param marker The marker. @return As {@link #isTraceEnabled()}. */
  default boolean isTraceEnabled(Marker marker) {
    // In every marker form the marker argument is dropped and the plain form is called, unlike
    // slf4j, which hands the marker to the logging backend with the message so it can filter or
    // route on it.
    return isTraceEnabled();
  }

  /** @param marker The marker. @return As {@link #isDebugEnabled()}. */
  default boolean isDebugEnabled(Marker marker) {
    return isDebugEnabled();
  }

  /** @param marker The marker. @return As {@link #isInfoEnabled()}. */
  default boolean isInfoEnabled(Marker marker) {
    return isInfoEnabled();
  }

  /** @param marker The marker. @return As {@link #isWarnEnabled()}. */
  default boolean isWarnEnabled(Marker marker) {
    return isWarnEnabled();
  }

  /** @param marker The marker. @return As {@link #isErrorEnabled()}. */
  default boolean isErrorEnabled(Marker marker) {
    return isErrorEnabled();
  }

  /** @param marker The marker. @param message The message. */
  default void trace(Marker marker, String message) {
    trace(message);
  }

  /** @param marker The marker. @param message The message. @param t The cause. */
  default void trace(Marker marker, String message, Throwable t) {
    trace(message, t);
  }

  /** @param marker The marker. @param message The message. */
  default void debug(Marker marker, String message) {
    debug(message);
  }

  /** @param marker The marker. @param format The format. @param arg The argument. */
  default void debug(Marker marker, String format, Object arg) {
    debug(format, arg);
  }

  /** @param marker The marker. @param message The message. @param t The cause. */
  default void debug(Marker marker, String message, Throwable t) {
    debug(message, t);
  }

  /** @param marker The marker. @param message The message. */
  default void info(Marker marker, String message) {
    info(message);
  }

  /** @param marker The marker. @param message The message. @param t The cause. */
  default void info(Marker marker, String message, Throwable t) {
    info(message, t);
  }

  /** @param marker The marker. @param message The message. */
  default void warn(Marker marker, String message) {
    warn(message);
  }

  /** @param marker The marker. @param message The message. @param t The cause. */
  default void warn(Marker marker, String message, Throwable t) {
    warn(message, t);
  }

  /** @param marker The marker. @param message The message. */
  default void error(Marker marker, String message) {
    // Here too the marker is not passed on, so error(FATAL_MARKER, message) reaches the plain
    // error form and is not marked as fatal, while in slf4j the marker would travel with the
    // message.
    error(message);
  }

  /** @param marker The marker. @param message The message. @param t The cause. */
  default void error(Marker marker, String message, Throwable t) {
    error(message, t);
  }
}
