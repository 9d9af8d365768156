/*
 * Marks a deliberate early end of a SAX parse; because it is a SAXException, it can leave the
 * parser from inside a handler callback.
 */
package ro.dalvetec.exml.options.frameworks;

import org.xml.sax.SAXException;

/**
 * Thrown by the framework descriptor handler to end the parse of an EXF script once the
 * descriptor information was read.
 */
public class ParseStopException extends SAXException {

  /**
   * Constructor.
   */
  public ParseStopException() {
    super("Parsing stopped after the framework descriptor was read.");
  }
}
