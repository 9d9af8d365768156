/*
 * Builds two validation problems on the same file, each with quick fixes made by fix(), and checks
 * ValidationQuickFixes.selectFixes. The first check uses the default options. The second turns on
 * two global options that restrict the choice to default-marked fixes, then turns them off again
 * in a finally block.
 */
package ro.dalvetec.quickfix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import ro.dalvetec.exml.editor.xmleditor.operations.IXMLEditorOperation;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.validate.ValidationProblemDPI;

/**
 * Applying all default quick fixes: one fix is chosen for each validation problem, the default one
 * when the problem names it, and the fixes run from the last problem to the first.
 */
public class ValidationQuickFixesTest {

  /**
   * @return A fix with one operation, with the ID when given (else its name is its ID).
   */
  private static QuickFixImpl fix(String name, String id) {
    // Each fix carries one operation with no overridden members, targeting "file:/d.xml".
    QuickFixImpl fix = new QuickFixImpl(name, null, QuickFixType.ADD_QF);
    if (id != null) {
      fix.setFixId(id);
    }
    // Every fix targets the same document as the problems.
    fix.addQuickFixOperation("file:/d.xml", new IXMLEditorOperation() {});
    return fix;
  }

  @Test
  public void testSelectDefaultFixes() {
    ValidationProblemDPI first = new ValidationProblemDPI(2, "first", "file:/d.xml", 1, 1);
    QuickFixImpl create = fix("Create", null);
    first.addQuickFix(create);
    ValidationProblemDPI second = new ValidationProblemDPI(2, "second", "file:/d.xml", 2, 1);
    second.addQuickFix(fix("Other", "o_1"));
    QuickFixImpl byDefault = fix("Default", "f2_1");
    second.addQuickFix(byDefault);
    // The default ID "f2" is not equal to "f2_1", yet that fix is the one picked over "o_1".
    second.setDefaultQuickFixId("f2");

    // The second problem's fix comes first. The first problem names no default, so its only fix,
    // "Create", is taken.
    assertEquals(List.of(byDefault, create), ValidationQuickFixes.selectFixes(List.of(first, second)));

    // Only the fixes marked as default, when both options ask for it.
    Options.getInstance().setBooleanProperty("sqf.quick.fix.support.enabled", true);
    Options.getInstance().setBooleanProperty("bulk.apply.only.quick.fixes.marked.via.default.fix.attribute", true);
    try {
      // With both options on, the first problem has no default-marked fix and contributes nothing.
      assertEquals(List.of(byDefault), ValidationQuickFixes.selectFixes(List.of(first, second)));
    } finally {
      // Both options are turned off whatever the outcome, since Options is shared across tests.
      Options.getInstance().setBooleanProperty("sqf.quick.fix.support.enabled", false);
      Options.getInstance().setBooleanProperty("bulk.apply.only.quick.fixes.marked.via.default.fix.attribute", false);
    }
  }
}
