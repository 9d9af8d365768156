/*
 * Sets two JAXP system properties that name the Xerces factories, so later newInstance calls for
 * SAX parsers and DOM builders get Xerces.
 */
package ro.dalvetec.exml;

/**
 * Makes the JAXP factories of the program the Xerces ones, unless the host chose others.
 */
public final class ParserInitializer {
  private ParserInitializer() {
  }

  /**
   * Sets the factory properties not set yet.
   */
  public static void initialize() {
    setIfUnset("javax.xml.parsers.SAXParserFactory", "org.apache.xerces.jaxp.SAXParserFactoryImpl");
    setIfUnset("javax.xml.parsers.DocumentBuilderFactory", "org.apache.xerces.jaxp.DocumentBuilderFactoryImpl");
  }

  private static void setIfUnset(String property, String value) {
    // A value already set, for example with -D on the command line, is kept.
    if (System.getProperty(property) == null) {
      System.setProperty(property, value);
    }
  }
}
