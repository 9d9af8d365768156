/*
 * Maps the SAX problem kind to a DocumentPositionedInfo severity and decides whether parsing halts
 * after the problem.
 */
package ro.dalvetec.exml.validate.errors;

import org.xml.sax.SAXParseException;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * Decides how a parse problem is reported: its severity, and whether the parse goes on after it.
 */
public class ValidationErrorPolicy {

  /**
   * @param kind 0 for a warning, 1 for an error, 2 for a fatal error.
   * @param e The problem.
   *
   * @return The severity of the reported problem.
   */
  public int getSeverity(int kind, SAXParseException e) {
    switch (kind) {
      case 0:
        return DocumentPositionedInfo.SEVERITY_WARN;
      case 1:
        return DocumentPositionedInfo.SEVERITY_ERROR;
      // Kind 2 reports as fatal, and so does any value that is not 0 or 1, negatives included.
      default:
        return DocumentPositionedInfo.SEVERITY_FATAL;
    }
  }

  /**
   * @param kind 0 for a warning, 1 for an error, 2 for a fatal error.
   *
   * @return <code>true</code> if the parse stops after the problem: only for fatal errors.
   */
  public boolean stopsParsing(int kind) {
    // Any kind of 2 or more stops the parse, so 3 stops too, while 0 and 1 let it go on.
    return kind >= 2;
  }
}
