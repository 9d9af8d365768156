/*
 * Keeps the document locator that a SAX parser hands over, so that subclasses can ask for the
 * current position in any later event.
 */
package ro.dalvetec.basic.xml.sax;

import org.xml.sax.Locator;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler that keeps the document locator, so its subclasses know where the parser is.
 */
public class LocatorHandler extends DefaultHandler {

  /**
   * The document locator, <code>null</code> if the parser gives none.
   */
  protected Locator locator;

  @Override
  public void setDocumentLocator(Locator locator) {
    // SAX parsers call this before startDocument, so the locator is ready in every later event. If
    // the parser never calls it, the field stays null and subclasses must check for that.
    this.locator = locator;
  }

  /**
   * @return The document locator, <code>null</code> if the parser gives none.
   */
  public Locator getLocator() {
    return locator;
  }
}
