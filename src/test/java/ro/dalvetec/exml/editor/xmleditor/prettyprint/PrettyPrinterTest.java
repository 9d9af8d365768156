package ro.dalvetec.exml.editor.xmleditor.prettyprint;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

/**
 * Formatting XML documents.
 */
public class PrettyPrinterTest {

  /**
   * The internal subset of the document type declaration is kept, and an attribute that takes its
   * default stays unwritten.
   */
  @Test
  public void testInternalSubsetKept() throws Exception {
    String doc = "<?xml version=\"1.0\"?>\n<!DOCTYPE doc [\n<!ENTITY co \"Company\">\n"
        + "<!ATTLIST p kind CDATA \"plain\">\n]>\n<doc><p>x</p><p kind=\"y\">z</p></doc>";
    assertEquals("<?xml version=\"1.0\"?>\n<!DOCTYPE doc [\n<!ENTITY co \"Company\">\n"
        + "<!ATTLIST p kind CDATA \"plain\">\n]>\n<doc>\n    <p>x</p>\n    <p kind=\"y\">z</p>\n</doc>\n",
        PrettyPrinter.prettyPrint(new StringReader(doc), null));
  }
}
