/*
 * Configures a SAX reader in place and then parses with it. secureReader switches on JAXP secure
 * processing and, when asked, the Xerces feature that rejects DOCTYPE declarations. The two parse
 * overloads always call secureReader with DOCTYPE allowed before parsing, so documents with a DTD
 * still parse under the secure processing limits.
 */
package ro.dalvetec.xml.parser;

import java.io.IOException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

/**
 * Parses with readers secured against entity expansion attacks: a DOCTYPE may be allowed, but
 * entity expansion is limited (the secure processing feature).
 */
public class SecureXMLReader {
  /**
   * The JAXP secure processing feature.
   */
  private static final String SECURE_PROCESSING = "http://javax.xml.XMLConstants/feature/secure-processing";

  /**
   * The Xerces feature forbidding DOCTYPE declarations.
   */
  private static final String DISALLOW_DOCTYPE = "http://apache.org/xml/features/disallow-doctype-decl";

  /**
   * Private constructor.
   */
  private SecureXMLReader() {
  }

  /**
   * Secures a reader.
   *
   * @param reader       The reader.
   * @param allowDoctype <code>true</code> to allow DOCTYPE declarations.
   * @return The same reader.
   */
  public static XMLReader secureReader(XMLReader reader, boolean allowDoctype) {
    // Secure processing is set on every call, whatever allowDoctype says.
    setFeature(reader, SECURE_PROCESSING, true);
    // With allowDoctype false, a document containing a DOCTYPE is refused. With true, the
    // DISALLOW_DOCTYPE feature is left at the reader's current value rather than set to false.
    if (!allowDoctype) {
      setFeature(reader, DISALLOW_DOCTYPE, true);
    }
    // The reader passed in is changed in place and returned, so a caller can chain on it as the
    // parse methods do.
    return reader;
  }

  /**
   * Secures a reader and parses a system ID.
   *
   * @param reader   The reader.
   * @param systemID The system ID.
   * @throws IOException  If reading fails.
   * @throws SAXException If parsing fails.
   */
  public static void parse(XMLReader reader, String systemID) throws IOException, SAXException {
    // Passes true, so a document with a DOCTYPE is accepted here.
    secureReader(reader, true).parse(systemID);
  }

  /**
   * Secures a reader and parses an input source.
   *
   * @param reader The reader.
   * @param input  The input.
   * @throws IOException  If reading fails.
   * @throws SAXException If parsing fails.
   */
  public static void parse(XMLReader reader, InputSource input) throws IOException, SAXException {
    secureReader(reader, true).parse(input);
  }

  /**
   * Sets a feature the reader may not know.
   */
  private static void setFeature(XMLReader reader, String feature, boolean value) {
    // An unknown or unsupported feature is skipped without an error, so parsing continues with
    // that feature at the reader's default.
    try {
      reader.setFeature(feature, value);
    } catch (SAXNotRecognizedException | SAXNotSupportedException e) {
      // Not supported by this reader.
    }
  }
}
