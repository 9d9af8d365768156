/*
 * Checks the validation engine list offered for an HTML unit and the summary messages built from
 * problem counts. It also runs a CustomErrorScanner configured by hand, whose command prints the
 * current file path, and checks that a path containing a space reaches the command as a single
 * argument.
 */
package ro.dalvetec.exml.editor.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.customscanners.CustomErrorScanner;
import ro.dalvetec.customscanners.PluggableErrorScannerConfiguration;
import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * The engine catalogue and the result messages of the validation scenarios.
 */
class ValidationEnginesTest {

  /**
   * HTML units offer the HTML engines and no default engine; the messages count the problems.
   */
  @Test
  void htmlEnginesAndMessages() throws Exception {
    // Engines offered for an HTML unit on an .html URL, reduced to their engine type names.
    List<String> names = ValidationUtil.getAvailableEngines(ValidationUnitType.VALIDATION_TYPE_HTML,
        new URL("file:/x/a.html")).stream().map(ValidationEngine::getEngineType).collect(Collectors.toList());
    assertTrue(names.contains("W3C HTML Validator"), names.toString());
    assertTrue(names.contains("HTML Schematron Validator"), names.toString());
    assertFalse(names.contains("<Default engine>"), names.toString());

    // Counts of zero leave their part out: 2 errors and 1 warning give only those two parts.
    assertEquals("Validation failed. Errors: 2. Warnings: 1.", ValidationUtil.getValidationFailedMessage(2, 1, 0, 0));
    assertEquals("Validation successful. Infos: 2. Ignored: 3.", ValidationUtil.getValidationSuccessMessage(0, 2, 3));
  }

  /**
   * An engine the user added gets the path of a document in a folder with a space as one argument.
   */
  @Test
  void customEngineGetsThePathWhole(@TempDir Path dir) throws Exception {
    // The file is never written; only its path, with a space in the folder name, reaches the
    // command.
    Path doc = dir.resolve("my docs").resolve("a.xml");
    CustomErrorScanner scanner = new CustomErrorScanner(
        new PluggableErrorScannerConfiguration("Echo", "text/xml", "printf", "%s\\n ${cf}"));
    List<DocumentPositionedInfo> problems = scanner.scan(doc.toUri().toString(), null, 0, 0).getProblems();
    assertEquals(List.of(doc.toString()),
        problems.stream().map(DocumentPositionedInfo::getMessage).collect(Collectors.toList()));
  }
}
