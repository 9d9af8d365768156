/*
 * Drives EditorVariableExpander with handlers registered per variable name. Each handler is a
 * lambda that receives the parsed variable and returns its text. The tests cover variables nested
 * inside parameters, definitions that refer to each other, the parts of an ask variable, and a
 * parse failure.
 */
package ro.dalvetec.util.editorvars.expander;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import ro.dalvetec.util.editorvars.parser.ParseException;
import ro.dalvetec.util.editorvars.parser.model.AskEditorVariable;

/**
 * The expansion of editor variables.
 */
class EditorVariableExpanderTest {

  /**
   * Variables and functions are expanded, parameters first; unknown ones stay as written.
   */
  @Test
  void expandsVariablesAndFunctions() throws Exception {
    EditorVariableExpander expander = new EditorVariableExpander();
    expander.register("cfn", v -> "doc");
    // The handler reads its first parameter after it has been expanded: in ${env(${cfn})}, cfn
    // becomes doc first, so env yields [doc].
    expander.register("env", v -> "[" + v.getParams().get(0).getStringValue() + "]");
    assertEquals("file:/a/[doc]/doc.xml x ${unknown}",
        expander.expand("file:/a/${env(${cfn})}/${cfn}.xml x ${unknown}"));
  }

  /**
   * A variable whose value refers back to itself is left as written.
   */
  @Test
  void recursiveDefinitionsStop() throws Exception {
    EditorVariableExpander expander = new EditorVariableExpander();
    // a expands to ${b}, which expands back to ${a}. The expander is expected to stop this cycle
    // and return the original text instead of looping.
    expander.register("a", v -> "${b}");
    expander.register("b", v -> "${a}");
    assertEquals("${a}", expander.expand("${a}"));
  }

  /**
   * The ask variable gets its message, type, values and default; a list given by a variable is
   * expanded first.
   */
  @Test
  void askVariableParts() throws Exception {
    EditorVariableExpander expander = new EditorVariableExpander();
    expander.register("vals", v -> "('x':'X';'y':'Y')");
    expander.register("ask", v -> {
      AskEditorVariable ask = (AskEditorVariable) v;
      StringBuilder values = new StringBuilder();
      // Each enumeration item keeps its quoted key:label form, and a semicolon follows every item,
      // including the last.
      ask.getValueEnumeration().forEach(i -> values.append(i.getStringValue()).append(';'));
      return ask.getMessage().getStringValue() + "|" + ask.getInputType().getStringValue() + "|" + values
          + "|" + ask.getDefaultValue().getStringValue();
    });
    assertEquals("Pick|radio|'x':'X';'y':'Y';|y", expander.expand("${ask('Pick', radio, ${vals}, 'y')}"));
  }

  /**
   * A function whose parameters are not closed is a parse error.
   */
  @Test
  void unclosedParametersAreAnError() {
    assertThrows(ParseException.class, () -> new EditorVariableExpander().expand("${f(a}"));
  }
}
