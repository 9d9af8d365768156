/*
 * Checks that ErrorScannerFactory.createErrorScannerForType builds a CompositeErrorScanner from a
 * content type and the document content. It picks Xerces for an XML document that names an XML
 * Schema, the JSON Schema engine for a JSON document that names a JSON schema, and an empty
 * scanner for a type with no validation. The validate helper shares one reader between building
 * the scanner and scanning.
 */
package ro.dalvetec.exml.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.basic.io.NonCloseableStringReader;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.validate.scanners.CompositeErrorScanner;

/**
 * Validating a document by its type: the factory picks the engine from the type and from the
 * schema the document names.
 */
public class ErrorScannerFactoryTest {

  /**
   * @return The problems the scanner made for the type finds in the content.
   */
  private static List<DocumentPositionedInfo> validate(String type, URL url, String content) {
    // The factory reads the content to find the named schema. The non-closeable reader survives
    // that read so the same content can be scanned.
    NonCloseableStringReader reader = new NonCloseableStringReader(content);
    CompositeErrorScanner scanner = ErrorScannerFactory.createErrorScannerForType(type, reader, url, null, null);
    // Rewinding returns the reader to the start; without it the scan would see only what the
    // factory left unread.
    reader.rewind();
    return scanner.scan(url.toString(), reader, 0, 0).getProblems();
  }

  @Test
  public void testEngineByType(@TempDir Path dir) throws Exception {
    Files.write(dir.resolve("s.xsd"), ("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'><xs:element name='r'>"
        + "<xs:complexType><xs:sequence><xs:element name='b'/></xs:sequence></xs:complexType>"
        + "</xs:element></xs:schema>").getBytes(StandardCharsets.UTF_8));
    Files.write(dir.resolve("s.json"), "{\"type\":\"object\",\"required\":[\"b\"]}".getBytes(StandardCharsets.UTF_8));

    // The schema requires r to hold one b, but the document holds c, so there is exactly one
    // problem. s.xsd resolves against the document URL in the same directory; d.xml itself is
    // never written, since the content comes from the string.
    List<DocumentPositionedInfo> problems = validate("text/xml", dir.resolve("d.xml").toUri().toURL(),
        "<r xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:noNamespaceSchemaLocation='s.xsd'><c/></r>");
    assertEquals(1, problems.size());
    assertEquals(ErrorScanner.XERCES_ENGINE, problems.get(0).getEngineName());

    // The schema requires property b and the document has only a, giving one JSON Schema problem.
    problems = validate("text/json", dir.resolve("d.json").toUri().toURL(), "{\"$schema\":\"s.json\",\"a\":1}");
    assertEquals(1, problems.size());
    assertEquals(ErrorScanner.JSON_SCHEMA_ENGINE, problems.get(0).getEngineName());

    // A type with no validation.
    CompositeErrorScanner none = ErrorScannerFactory.createErrorScannerForType("text/foo",
        new NonCloseableStringReader("x"), new URL("file:/a.foo"), null, null);
    assertTrue(none.isEmpty());
    // The empty scanner reports null problems rather than an empty list, like the other scanners
    // do on clean input.
    assertNull(none.scan("file:/a.foo", new StringReader("x"), 0, 0).getProblems());
  }
}
