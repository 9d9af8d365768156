/*
 * Runs the schema detector on a document that declares a Schematron through xml-model and an XML
 * Schema through xsi:noNamespaceSchemaLocation. It then checks both descriptors in declaration
 * order.
 */
package ro.dalvetec.exml.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.net.URL;

import org.junit.jupiter.api.Test;

import ro.dalvetec.basic.xml.schema.SchemaDescriptor;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.validate.ErrorScanner;

/**
 * Finding the schemas a document declares.
 */
public class SchemaDetectorTest {

  /**
   * An xml-model Schematron with its phase and an xsi:noNamespaceSchemaLocation, both made
   * absolute against the document.
   */
  @Test
  public void testDeclaredSchemas() throws Exception {
    String doc = "<?xml-model href=\"rules.sch\" schematypens=\"http://purl.oclc.org/dsdl/schematron\" phase=\"p\"?>\n"
        + "<r xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"a.xsd\"/>";
    // No frameworks are installed: the document refers to its schemas itself.
    Options.getInstance().setObjectArrayProperty("document.types", new DocumentTypePO[0]);
    SchemaDetector detector = new SchemaDetector();
    // Relative hrefs resolve against file:/tmp/x.xml, so rules.sch becomes file:/tmp/rules.sch and
    // a.xsd becomes file:/tmp/a.xsd.
    detector.detect(new URL("file:/tmp/x.xml"), new StringReader(doc), "text/xml");
    SchemaDescriptor[] schemas = detector.getSchemaDescriptors();
    assertEquals(2, schemas.length);
    // The xml-model entry comes first, keeping its phase p and the alternate detection type.
    assertEquals(7, schemas[0].getType());
    assertEquals("file:/tmp/rules.sch", schemas[0].locations[0].toString());
    assertEquals("p", schemas[0].schPhases[0]);
    assertEquals(ErrorScanner.DETECTION_ALTERNATE, schemas[0].getDetectionType());
    // The second descriptor is the one from the xsi attribute.
    assertEquals(2, schemas[1].getType());
    assertEquals("file:/tmp/a.xsd", schemas[1].locations[0].toString());
  }
}
