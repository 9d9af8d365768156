/*
 * Turns a Throwable into its full printed stack trace and stores that text as the detailed message
 * of a DocumentPositionedInfo, where it sits beside the short message.
 */
package ro.dalvetec.document;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Attaches the details of an exception (its stack trace) to the problems it caused.
 */
public class DPIDetailedExceptionUtil {
  /**
   * Private constructor.
   */
  private DPIDetailedExceptionUtil() {
  }

  /**
   * @param t The exception.
   * @return Its stack trace, causes included.
   */
  public static String getDetailedExceptionStackTrace(Throwable t) {
    if (t == null) {
      return null;
    }
    StringWriter sw = new StringWriter();
    // printStackTrace writes the cause chain too, and the try-with-resources flushes and closes
    // the PrintWriter before the buffer is read below.
    try (PrintWriter pw = new PrintWriter(sw)) {
      t.printStackTrace(pw);
    }
    return sw.toString();
  }

  /**
   * Attaches the stack trace of an exception to a problem, as its detailed message.
   *
   * @param t   The exception.
   * @param dpi The problem.
   */
  public static void computeAndAttachDetailedMessageToDPI(Throwable t, DocumentPositionedInfo dpi) {
    // Does nothing when either argument is null, so any detailed message already on the problem
    // stays.
    if (t != null && dpi != null) {
      dpi.setDetailedMessage(getDetailedExceptionStackTrace(t));
    }
  }
}
