package ro.dalvetec.util.editorvars;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import ro.dalvetec.ecss.webapp.XpathEvaluatorFactory;

/**
 * Expansion of the editor variables.
 */
public class EditorVariablesTest {
  /**
   * The current file variables, a system property function, and an unknown variable left as it is.
   */
  @Test
  public void expandCurrentFileVariables() {
    System.setProperty("edvars.test", "v1");
    String expanded = EditorVariables.expandEditorVariables(
        "${cfdu}|${cfn}|${cfne}|${system(edvars.test)}|${unknownVar}", "file:/work/docs/topic.dita");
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
   * Safe expansion evaluates no XPath of the text.
   */
  @Test
  public void safeExpansionKeepsXPathVariables() {
    EditorVariables.setXpathEvaluator(EditorVariablesSource.createXPathEvaluator(new XpathEvaluatorFactory()));
    try {
      assertEquals("${xpath_eval(1+1)}", EditorVariables.expandSafeEditorVariables("${xpath_eval(1+1)}", null));
    } finally {
      EditorVariables.setXpathEvaluator(null);
    }
  }

  /**
   * A custom frameworks folder given through the frameworks folder variable lies in the default one.
   */
  @Test
  public void customFrameworksDirFromFrameworksVariable() throws Exception {
    Map<String, String> options = new HashMap<String, String>();
    options.put(EditorVariables.USE_CUSTOM_FRAMEWORKS_DIR_OPTION, "true");
    options.put(EditorVariables.CUSTOM_FRAMEWORKS_DIR_OPTION, "${frameworks}/more");
    EditorVariables.setOptionReader(options::get);
    try {
      assertEquals(new File(new File(EditorVariables.getInstallDir(), "frameworks"), "more").getAbsoluteFile(),
          EditorVariables.getFrameworksDir().getAbsoluteFile());
    } finally {
      EditorVariables.setOptionReader(null);
    }
  }

  /**
   * Interactive variables are told apart from the others.
   */
  @Test
  public void detection() {
    assertTrue(EditorVariables.containsInteractiveVariable("${ask('Name', generic, 'x')}"));
    assertFalse(EditorVariables.containsEditorVariable("${ask('Name', generic, 'x')}"));
    assertTrue(EditorVariables.containsEditorVariable("a ${cf} b"));
  }
}
