/*
 * SAX error handler that turns each warning, error and fatal error of a parse into a
 * DocumentPositionedInfo and appends it to a shared list. A ValidationErrorPolicy decides each
 * problem's severity and whether the parse stops.
 */
package ro.dalvetec.exml.validate.errors;

import java.util.List;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * Gathers the problems of a parse as positioned infos, as a policy says.
 */
public class ValidationErrorHandler implements ErrorHandler {

  /** Receives the problems. */
  private final List<DocumentPositionedInfo> messages;
  /** Decides how a problem is reported. */
  private final ValidationErrorPolicy policy;
  /** The parsing reader. */
  private final XMLReader reader;

  /**
   * Constructor.
   *
   * @param messages Receives the problems.
   * @param policy Decides how a problem is reported.
   * @param reader The parsing reader.
   */
  public ValidationErrorHandler(List<DocumentPositionedInfo> messages, ValidationErrorPolicy policy, XMLReader reader) {
    this.messages = messages;
    this.policy = policy;
    this.reader = reader;
  }

  @Override
  public void warning(SAXParseException e) throws SAXException {
    // Kinds passed to the policy: 0 for a warning, 1 for an error, 2 for a fatal error.
    handle(0, e);
  }

  @Override
  public void error(SAXParseException e) throws SAXException {
    handle(1, e);
  }

  @Override
  public void fatalError(SAXParseException e) throws SAXException {
    handle(2, e);
  }

  /**
   * Reports a problem, and stops the parse if the policy says so.
   */
  private void handle(int kind, SAXParseException e) throws SAXException {
    // The problem is recorded before the policy is asked whether to stop, so the problem that ends
    // the parse is still in the list. Line and column come from the exception and are -1 when the
    // parser does not know them.
    messages.add(new DocumentPositionedInfo(policy.getSeverity(kind, e), e.getMessage(), e.getSystemId(),
        e.getLineNumber(), e.getColumnNumber()));
    if (policy.stopsParsing(kind)) {
      // Rethrowing the same exception is how an error handler makes SAX abort the parse.
      throw e;
    }
  }

  /**
   * @return The parsing reader.
   */
  public XMLReader getReader() {
    return reader;
  }
}
