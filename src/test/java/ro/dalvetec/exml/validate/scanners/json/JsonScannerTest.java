/*
 * Exercises JsonScanner, YamlScanner and ExternalValidatorsScanner through ErrorScanner.scan, and
 * JsonReaders.normalize, which writes JSON as XML. Each scan returns a ValidationResult whose
 * getProblems is null when nothing is found. The XML form is checked by parsing it with the JDK's
 * DOM parser, which also shows it is well-formed.
 */
package ro.dalvetec.exml.validate.scanners.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.nio.file.Path;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.basic.io.NonCloseableStringReader;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.validate.ErrorScanner;
import ro.dalvetec.exml.validate.ValidationResult;
import ro.dalvetec.exml.validate.external.json.JSONValidator;
import ro.dalvetec.exml.validate.scanners.yaml.YamlScanner;
import ro.dalvetec.json.JsonReaders;

/**
 * The JSON and YAML scanners, through the error scanner the scanner base makes of them.
 */
public class JsonScannerTest {

  /**
   * A JSON syntax error is one error of the JSON engine, with its position; valid JSON has none.
   */
  @Test
  public void testJsonSyntaxError() {
    ErrorScanner scanner = new JsonScanner();
    ValidationResult result = scanner.scan("file:/a.json", new StringReader("{\"a\":1,,}"), 0, 0);
    List<DocumentPositionedInfo> problems = result.getProblems();
    assertEquals(1, problems.size());
    assertEquals(2, problems.get(0).getSeverity());
    assertEquals(ErrorScanner.JSON_ENGINE, problems.get(0).getEngineName());
    assertEquals(1, problems.get(0).getLine());
    assertTrue(problems.get(0).getColumn() > 0);
    // The same problem is also listed among the result's errors.
    assertEquals(1, result.getErrors().size());

    // The same scanner instance is reused, and valid input gives null problems.
    assertNull(scanner.scan("file:/b.json", new StringReader("{\"a\":[1,2]}"), 0, 0).getProblems());
  }

  /**
   * A YAML document that is not well-formed gives one error of the YAML engine, on its line.
   */
  @Test
  public void testYamlNotWellFormed() {
    List<DocumentPositionedInfo> problems = new YamlScanner(null)
        .scan("file:/a.yaml", new StringReader("a: [1\n"), 0, 0).getProblems();
    assertEquals(1, problems.size());
    assertEquals(ErrorScanner.YAML_ENGINE, problems.get(0).getEngineName());
    assertEquals(2, problems.get(0).getLine());
  }

  /**
   * A JSON schema that cannot be read is reported on the first check of a document, and the same
   * on each later check.
   */
  @Test
  public void testUnreadableSchema(@TempDir Path dir) throws Exception {
    // The only schema URL points at a file that is never created in the temporary directory.
    ErrorScanner scanner = new ExternalValidatorsScanner(List.of(dir.resolve("missing.json").toUri().toString()));
    List<DocumentPositionedInfo> first =
        scanner.scan("file:/d.json", new NonCloseableStringReader("{\"a\":1}"), 0, 0).getProblems();
    // Two problems, the first fatal with the INVALID_ASSOCIATED_SCHEMA message.
    assertEquals(2, first.size());
    assertEquals(DocumentPositionedInfo.SEVERITY_FATAL, first.get(0).getSeverity());
    assertEquals(JSONValidator.INVALID_ASSOCIATED_SCHEMA, first.get(0).getMessage());
    List<DocumentPositionedInfo> second =
        scanner.scan("file:/d.json", new NonCloseableStringReader("{\"a\":1}"), 0, 0).getProblems();
    // The second scan reports the same two problems, so the failure is not reported only once.
    assertEquals(2, second.size());
  }

  /**
   * The XML form of a JSON array document has one root, holding an element per item.
   */
  @Test
  public void testArrayDocumentXmlForm() throws Exception {
    // The array [1, {"a": 2}] becomes XML text, which is then parsed with the JDK DOM parser.
    String xml = IOUtil.read(JsonReaders.normalize(new StringReader("[1, {\"a\": 2}]"), true, true, false)).toString();
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    assertEquals(JsonReaders.ROOT, doc.getDocumentElement().getTagName());
    // getElementsByTagName counts all descendants. Here the only array is the top one, so its two
    // items give 2.
    assertEquals(2, doc.getDocumentElement().getElementsByTagName(JsonReaders.ARRAY_ITEM).getLength());
  }
}
