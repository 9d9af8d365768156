/*
 * Lets a SAX handler end a parse early once it has what it needs. SchemaDetector catches it as a
 * normal stop, not as a failure.
 */
package ro.dalvetec.exml.editor;

import org.xml.sax.SAXException;

/**
 * Thrown by the prolog handlers to stop the parse once they have read what they need.
 */
public class FirstOpeningTagDetectedException extends SAXException {

  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   *
   * @param message Why the parse stopped.
   */
  public FirstOpeningTagDetectedException(String message) {
    super(message);
  }
}
