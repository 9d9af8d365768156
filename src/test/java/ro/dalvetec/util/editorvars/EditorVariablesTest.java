/*
 * Exercises the EditorVariables entry points: full expansion against a file URL, the restricted
 * expansion, and the checks for interactive and ordinary variables.
 */
package ro.dalvetec.util.editorvars;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Expansion of the editor variables.
 */
public class EditorVariablesTest {
  /**
   * The current file variables, a system property function, and an unknown variable left as it is.
   */
  @Test
  public void expandCurrentFileVariables() {
    // Gives the system function a known JVM property to read.
    System.setProperty("edvars.test", "v1");
    String expanded = EditorVariables.expandEditorVariables(
        "${cfdu}|${cfn}|${cfne}|${system(edvars.test)}|${unknownVar}", "file:/work/docs/topic.dita");
    // For file:/work/docs/topic.dita, cfdu gives the parent folder URL without a trailing slash,
    // cfn the name without its extension, and cfne the name with it.
    assertEquals("file:/work/docs|topic|topic.dita|v1|${unknownVar}", expanded);
  }

  /**
   * Safe expansion leaves out what reveals the machine.
   */
  @Test
  public void safeExpansionKeepsSystemVariables() {
    assertEquals("${system(user.home)} topic",
        EditorVariables.expandSafeEditorVariables("${system(user.home)} ${cfn}", "file:/x/topic.xml"));
  }

  /**
   * Interactive variables are told apart from the others.
   */
  @Test
  public void detection() {
    assertTrue(EditorVariables.containsInteractiveVariable("${ask('Name', generic, 'x')}"));
    // An ask expression counts only as interactive: containsEditorVariable returns false for it.
    assertFalse(EditorVariables.containsEditorVariable("${ask('Name', generic, 'x')}"));
    assertTrue(EditorVariables.containsEditorVariable("a ${cf} b"));
  }
}
