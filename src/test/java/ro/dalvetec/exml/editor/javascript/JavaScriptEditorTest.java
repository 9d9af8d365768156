/*
 * Checks JavaScriptEditor's only pluggable menu action, pretty print, on code written on one line,
 * and checks the name of its first language.
 */
package ro.dalvetec.exml.editor.javascript;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;

import org.junit.jupiter.api.Test;

/**
 * The JavaScript editor formats its code through its Document menu action.
 */
public class JavaScriptEditorTest {

  /**
   * The pretty print action puts one statement a line and indents the blocks.
   */
  @Test
  public void testPrettyPrintAction() {
    JavaScriptEditor editor = new JavaScriptEditor(null, null, null);
    editor.setText("function f(a){if(a){return 1;}return 2;}");
    List<?> actions = editor.getPluggableMenuActions();
    assertEquals(1, actions.size());
    ((Action) actions.get(0)).actionPerformed(new ActionEvent(editor, 0, "format"));
    // Each statement gets its own line and each block level two more spaces; trim ignores
    // whitespace around the whole text.
    assertEquals("function f(a){\n  if(a){\n    return 1;\n  }\n  return 2;\n}", editor.getText().trim());
    assertEquals("JavaScript", editor.getLanguages()[0].getName());
  }
}
