/*
 * Turns an exception into a single message: an optional resource prefix, the exception's own text,
 * then up to maxCauses "Caused by:" lines, each from the next nested cause.
 */
package ro.dalvetec.exml.editor;

/**
 * Builds the messages shown for the problems met while resolving resources.
 */
public final class ErrorFormatter {

  /**
   * Not instantiated.
   */
  private ErrorFormatter() {
  }

  /**
   * @param e The problem.
   * @param resource The resource it concerns.
   * @param maxCauses How many nested causes to add at most.
   *
   * @return The message: the resource, the problem and its causes.
   */
  public static String formatError(Throwable e, String resource, int maxCauses) {
    StringBuilder message = new StringBuilder();
    if (resource != null) {
      message.append(resource).append(": ");
    }
    message.append(describe(e));
    Throwable cause = e.getCause();
    // Stops at the end of the chain, at a cause equal to the throwable just described, or after
    // maxCauses lines. With maxCauses 0 or less only the top message appears. With A caused by B
    // caused by C and maxCauses 1, the result is "A\nCaused by: B".
    for (int i = 0; cause != null && cause != e && i < maxCauses; i++) {
      message.append("\nCaused by: ").append(describe(cause));
      e = cause;
      cause = cause.getCause();
    }
    return message.toString();
  }

  /**
   * @return The message of a problem, or its class when it has none.
   */
  private static String describe(Throwable t) {
    String text = t.getMessage();
    // An empty message counts as missing, so an exception with "" still shows its simple class
    // name, for example "NullPointerException".
    return text != null && !text.isEmpty() ? text : t.getClass().getSimpleName();
  }
}
