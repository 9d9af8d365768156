/*
 * Feeds a short document through a namespace-aware SAX parser with SchemaLocationHandler as
 * content handler. It then checks what the handler gathered from the prolog and the root element.
 */
package ro.dalvetec.exml.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Reading the schema and CSS references of a prolog and root element.
 */
public class SchemaLocationHandlerTest {

  /**
   * The schema location is made absolute, the CSS of the xml-stylesheet instruction is kept, and
   * the parse stops after the root element.
   */
  @Test
  public void testPrologReferences() throws Exception {
    String doc = "<?xml-stylesheet type=\"text/css\" href=\"s.css\"?>"
        + "<r xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"a.xsd\"><x/></r>";
    SchemaLocationHandler handler = new SchemaLocationHandler(new URL("file:/tmp/x.xml"));
    SAXParserFactory factory = SAXParserFactory.newInstance();
    // Namespace awareness lets the xsi attribute arrive with its namespace URI and local name.
    factory.setNamespaceAware(true);
    XMLReader reader = factory.newSAXParser().getXMLReader();
    reader.setContentHandler(handler);
    InputSource is = new InputSource(new StringReader(doc));
    is.setSystemId("file:/tmp/x.xml");
    // The handler throws on the root's start tag, so <x/> is never read and the parse ends in this
    // exception.
    assertThrows(FirstOpeningTagDetectedException.class, () -> reader.parse(is));
    assertEquals("file:/tmp/a.xsd", handler.getSchemaLocations().get(0).getUrl().toString());
    assertEquals(1, handler.getCssDescriptors().size());
    // The CSS href stays as written, while the schema location is made absolute.
    assertEquals("s.css", handler.getCssDescriptors().get(0).getHref());
    assertEquals("r", handler.getRootLocalName());
  }
}
