/*
 * Opens files from a temporary folder in XmlEditor and checks validation through the text page. It
 * covers the problems and status text after checkForErrors, validation against a schema picked in
 * the external schema dialog, and validateWithFilters. validateWithFilters runs automatic
 * validation only when some unit of the given scenarios allows it. Each test writes its own file
 * first, so the editor starts from real file content.
 */
package ro.dalvetec.exml.editor.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.basic.io.NonCloseableStringReader;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.editor.scenario.BaseScenario;
import ro.dalvetec.exml.editor.xmleditor.XmlEditor;
import ro.dalvetec.exml.editor.xmleditor.text.XmlTextPage;

/**
 * Validating the document of the XML editor through its page's validation manager.
 */
class ValidationManagerTest {

  /**
   * The temporary folder.
   */
  @TempDir
  File dir;

  /**
   * @param name The file name.
   * @param content The content.
   * @return The XML editor open on a new file.
   */
  private XmlEditor open(String name, String content) throws Exception {
    // The file is written before the editor is created from its URL, so the editor loads this
    // content.
    File file = new File(dir, name);
    Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    return new XmlEditor(null, null, file.toURI().toString(), null, null, null);
  }

  /**
   * Validate on a document that is not well-formed reports the Xerces error and a failed status.
   */
  @Test
  void validateReportsTheWellFormednessError() throws Exception {
    XmlEditor editor = open("bad.xml", "<a><b></a>");
    // The problems and status are read right after the call, without waiting.
    editor.checkForErrors();
    List<DocumentPositionedInfo> problems = editor.getProblems();
    XmlTextPage page = (XmlTextPage) editor.getTextPage();
    assertEquals("Validation failed. Errors: 1.", page.getStatus().getDescription());
    assertEquals(1, problems.size());
    assertTrue(problems.get(0).getMessage().contains("\"b\" must be terminated"), problems.get(0).getMessage());
    assertEquals(1, problems.get(0).getLine());

    // Well-formed text clears the problems, and the status has no counts.
    editor.setText("<a><b/></a>");
    editor.checkForErrors();
    assertTrue(editor.getProblems().isEmpty());
    assertEquals("Validation successful", page.getStatus().getDescription());
  }

  /**
   * Validate with an external schema chosen in the dialog.
   */
  @Test
  void validateWithExternalSchema() throws Exception {
    // Element a may hold only an optional c, so the b in the document is invalid content.
    Files.write(new File(dir, "a.xsd").toPath(), ("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
        + "<xs:element name='a'><xs:complexType><xs:sequence><xs:element name='c' minOccurs='0'/>"
        + "</xs:sequence></xs:complexType></xs:element></xs:schema>").getBytes(StandardCharsets.UTF_8));
    XmlEditor editor = open("doc.xml", "<a><b/></a>");
    XmlTextPage page = (XmlTextPage) editor.getTextPage();
    page.getExternalSchemaChooserDialog().setSelection("a.xsd", 2, null);
    // validateWithExternalSchema opens the chooser dialog, so a one-shot timer presses OK after
    // 500 ms.
    Timer ok = new Timer(500, e -> page.getExternalSchemaChooserDialog().doOk());
    ok.setRepeats(false);
    ok.start();
    page.getValidationManager().validateWithExternalSchema();
    // Validation finishes later, so the test polls up to 100 times at 100 ms, 10 seconds in all.
    for (int i = 0; i < 100 && !page.getStatus().isFinished(); i++) {
      Thread.sleep(100);
    }
    // This path reports "Validation Failed. " with a capital F and a trailing space, unlike
    // checkForErrors.
    assertEquals("Validation Failed. ", page.getStatus().getDescription());
    assertEquals(1, page.getValidationProblems().size());
    assertTrue(page.getValidationProblems().get(0).getMessage().startsWith("cvc-complex-type.2.4.a"));
  }

  /**
   * Automatic validation runs no scanner when no unit of the scenarios allows it, even if an
   * earlier scenario does.
   */
  @Test
  void automaticValidationNeedsAUnitThatAllowsIt() throws Exception {
    XmlEditor editor = open("auto.xml", "<a><b></a>");
    ValidationManager manager = ((XmlTextPage) editor.getTextPage()).getValidationManager();
    ValidationScenario allowing = scenario("allowing", true);
    ValidationScenario manual = scenario("manual", false);
    List<BaseScenario> scenarios = Arrays.<BaseScenario>asList(allowing, manual);
    // With the allowing scenario present, the default engine runs and finds the single unclosed b.
    assertEquals(1, manager.validateWithFilters(new NonCloseableStringReader("<a><b></a>"), scenarios, 0, 0)
        .getProblemsList().size());
    // With only the manual scenario the problems list is null, meaning no scanner ran, not an
    // empty result.
    assertNull(manager.validateWithFilters(new NonCloseableStringReader("<a><b></a>"),
        Collections.<BaseScenario>singletonList(manual), 0, 0).getProblemsList());
  }

  /**
   * @param name The scenario name.
   * @param automatic <code>true</code> if its unit allows automatic validation.
   * @return A scenario validating the document with the default engine.
   */
  private static ValidationScenario scenario(String name, boolean automatic) {
    // Validates the current file as XML with the default engine, with no schema.
    ValidationUnit unit = new ValidationUnit("${currentFileURL}", ValidationUtil.DEFAULT_ENGINE, null, null,
        ValidationUnitType.VALIDATION_TYPE_XML, null);
    // The flag that validateWithFilters checks before running the unit.
    unit.setAutomaticValidation(automatic);
    ValidationScenario scenario = new ValidationScenario();
    scenario.setName(name);
    scenario.setValidationUnits(Collections.singletonList(unit));
    return scenario;
  }
}
