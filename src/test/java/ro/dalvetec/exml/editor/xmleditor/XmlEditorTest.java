/*
 * Opens a file that is not well-formed in an XmlEditor given only its location. It checks that
 * validation reports an error on the right line, and that a well-formed replacement text validates
 * with no problems.
 */
package ro.dalvetec.exml.editor.xmleditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * The XML editor opens a file and validates it.
 */
public class XmlEditorTest {

  /**
   * A document that is not well-formed gets an error on its line; fixed, it validates clean.
   */
  @Test
  public void testOpenAndValidate(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("bad.xml");
    Files.write(file, "<root>\n  <a>text</b>\n</root>\n".getBytes(StandardCharsets.UTF_8));
    XmlEditor editor = new XmlEditor(null, null, file.toUri().toString(), null, null, null);
    assertTrue(editor.getText().contains("<a>text</b>"));

    // Validation runs on demand here, and getProblems returns the result of the last check.
    editor.checkForErrors();
    List<DocumentPositionedInfo> problems = editor.getProblems();
    assertFalse(problems.isEmpty());
    assertEquals(2, problems.get(0).getLine());
    // The >= comparison accepts an error or anything more severe.
    assertTrue(problems.get(0).getSeverity() >= DocumentPositionedInfo.SEVERITY_ERROR);

    editor.setText("<root>\n  <a>text</a>\n</root>\n");
    editor.checkForErrors();
    assertTrue(editor.getProblems().isEmpty());
  }
}
