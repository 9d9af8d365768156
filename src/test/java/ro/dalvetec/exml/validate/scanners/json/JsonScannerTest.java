package ro.dalvetec.exml.validate.scanners.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.validate.ErrorScanner;
import ro.dalvetec.exml.validate.ValidationResult;
import ro.dalvetec.exml.validate.scanners.yaml.YamlScanner;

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
    assertEquals(1, result.getErrors().size());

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
}
