/*
 * Turns a TransformerException into a TransformerPositionedInfo. The position comes from the
 * exception's locator when it has one, and from the given stylesheet otherwise.
 */
package ro.dalvetec.xml.transformer;

import javax.xml.transform.SourceLocator;
import javax.xml.transform.TransformerException;

/**
 * Makes the problems shown for the errors of transformers.
 */
public final class TransformerPositionedInfoFactory {

  private TransformerPositionedInfoFactory() {
  }

  /**
   * @param te The error.
   * @param systemId The stylesheet, used when the error has no location of its own.
   * @param severity The severity.
   * @param processorName The processor that reported the error.
   *
   * @return The problem, placed where the error locator says.
   */
  public static TransformerPositionedInfo fromException(TransformerException te, String systemId,
      int severity, String processorName) {
    SourceLocator locator = te.getLocator();
    String location = systemId;
    int line = 0;
    int column = 0;
    // The locator's system ID replaces systemId only when it is not null. The line and column are
    // read whenever a locator exists.
    if (locator != null) {
      if (locator.getSystemId() != null) {
        location = locator.getSystemId();
      }
      // JAXP locators report -1 when a value is unknown. Clamping gives 0, which is the "not
      // known" value the problem type uses; for example, -1 becomes 0 and 12 stays 12.
      line = Math.max(0, locator.getLineNumber());
      column = Math.max(0, locator.getColumnNumber());
    }
    String message = te.getMessage();
    // With no message of its own, the wrapped exception's toString is used. If both are absent the
    // message stays null.
    if (message == null && te.getException() != null) {
      message = te.getException().toString();
    }
    return new TransformerPositionedInfo(severity, message, location, line, column, processorName);
  }
}
