package ro.dalvetec.exml.validate.scanners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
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
import ro.dalvetec.exml.editor.jsonanchor.DocumentSchemaParser;
import ro.dalvetec.exml.validate.ErrorScanner;
import ro.dalvetec.exml.validate.scanners.json.JsonDocumentType;
import ro.dalvetec.exml.validate.scanners.json.JsonParseResult;

/**
 * The schema scanners the validation picks by schema type: XML Schema (Xerces), RELAX NG (Jing),
 * and the schema named by a JSON document.
 */
public class SchemaScannersTest {

  /**
   * A document that breaks its XML Schema, or its RELAX NG compact schema, has errors of the
   * schema's engine.
   */
  @Test
  public void testSchemaValidation(@TempDir Path dir) throws Exception {
    Path xsd = dir.resolve("s.xsd");
    Files.write(xsd, ("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'><xs:element name='r'>"
        + "<xs:complexType><xs:sequence><xs:element name='b'/></xs:sequence></xs:complexType>"
        + "</xs:element></xs:schema>").getBytes(StandardCharsets.UTF_8));
    Path rnc = dir.resolve("s.rnc");
    Files.write(rnc, "element r { element b { empty } }".getBytes(StandardCharsets.UTF_8));

    List<DocumentPositionedInfo> problems = new MultiLocationSchemaScanner(new URL[] {xsd.toUri().toURL()}, true, true)
        .scan("file:/d.xml", new StringReader("<r><c/></r>"), 0, 0).getProblems();
    assertEquals(1, problems.size());
    assertEquals(ErrorScanner.XERCES_ENGINE, problems.get(0).getEngineName());

    problems = new SingleLocationSchemaScanner(rnc.toUri().toString(), false)
        .scan("file:/d.xml", new StringReader("<r><c/></r>"), 0, 0).getProblems();
    // The unexpected element and the missing one.
    assertEquals(2, problems.size());
    assertEquals(ErrorScanner.JING_ENGINE, problems.get(0).getEngineName());
    assertNull(new SingleLocationSchemaScanner(rnc.toUri().toString(), false)
        .scan("file:/d.xml", new StringReader("<r><b/></r>"), 0, 0).getProblems());
  }

  /**
   * A document not well-formed is a fatal error of the base scanner, on its line.
   */
  @Test
  public void testWellFormedness() {
    List<DocumentPositionedInfo> problems = new BaseScanner().scan("file:/bad.xml",
        new StringReader("<a>\n<b></a>"), 0, 0).getProblems();
    assertEquals(1, problems.size());
    assertEquals(DocumentPositionedInfo.SEVERITY_FATAL, problems.get(0).getSeverity());
    assertEquals(2, problems.get(0).getLine());
  }

  /**
   * The schema of a JSON document is the one its $schema names, relative to it; a document whose
   * $schema is a meta-schema is itself a schema.
   */
  @Test
  public void testJsonSchemaDetection() throws Exception {
    JsonParseResult result = DocumentSchemaParser.parseJson(new URL("file:/dir/doc.json"),
        new NonCloseableStringReader("{\"$schema\": \"s.json\", \"a\": 1}"));
    assertTrue(result.hasAssociatedSchemas());
    assertEquals("file:/dir/s.json", result.getSchemaUrl());
    assertEquals(JsonDocumentType.JSON, result.getType());

    result = DocumentSchemaParser.parseJson(new URL("file:/dir/s.json"),
        new NonCloseableStringReader("{\"$schema\": \"http://json-schema.org/draft-07/schema#\"}"));
    assertEquals(JsonDocumentType.SCHEMA_JSON, result.getType());
  }

  /**
   * The schema of a JSON document read through a buffered reader, longer than the reader's
   * buffer, is found.
   */
  @Test
  public void testJsonSchemaDetectionBuffered() throws Exception {
    StringBuilder json = new StringBuilder("{\"$schema\": \"s.json\", \"a\": [0");
    for (int i = 1; i < 5000; i++) {
      json.append(", ").append(i);
    }
    json.append("]}");
    JsonParseResult result = DocumentSchemaParser.parseJson(new URL("file:/dir/doc.json"),
        new BufferedReader(new StringReader(json.toString())));
    assertEquals("file:/dir/s.json", result.getSchemaUrl());
  }
}
