/*
 * Scans Ant build files from strings with AntScanner and inspects the ValidationProblemDPI it
 * reports and its quick fixes. For a depends list naming a missing target "compil", the fixes come
 * in a fixed order. They insert a target with that name, change the reference to the existing
 * target "compile", and remove the reference. A build file that is not well-formed gives one
 * problem of severity 3.
 */
package ro.dalvetec.exml.validate.scanners.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.editor.xmleditor.operations.InsertElementOperation;
import ro.dalvetec.exml.editor.xmleditor.operations.SetAttributeOperation;
import ro.dalvetec.exml.validate.ValidationProblemDPI;
import ro.dalvetec.quickfix.IQuickFix;
import ro.dalvetec.quickfix.QuickFixType;

/**
 * Ant build validation with quick fixes (the Ant validator loaded by name).
 */
public class AntScannerTest {

  /**
   * A dependency on a missing target gives one error with the create, change and remove fixes.
   */
  @Test
  public void testMissingTargetFixes() {
    // In depends="init,compil" init exists but compil does not, so there is a single problem of
    // severity 2.
    String build = "<project default=\"dist\"><target name=\"compile\"/>"
        + "<target name=\"dist\" depends=\"init,compil\"/><target name=\"init\"/></project>";
    List<DocumentPositionedInfo> problems = new AntScanner(null)
        .scan("file:/p/build.xml", new StringReader(build), 0, 0).getProblems();
    assertEquals(1, problems.size());
    ValidationProblemDPI problem = (ValidationProblemDPI) problems.get(0);
    assertEquals(2, problem.getSeverity());
    assertEquals("ANT Validator", problem.getEngineName());

    List<IQuickFix> fixes = problem.getQuickFixes();
    assertEquals(3, fixes.size());
    assertEquals(QuickFixType.TARGET_QF, fixes.get(0).getQuickFixType());
    InsertElementOperation insert = (InsertElementOperation) fixes.get(0).getOperations().get(0);
    // The create fix inserts an empty target carrying the missing name.
    assertEquals("<target name=\"compil\"/>", insert.toXML());

    assertEquals(QuickFixType.CHANGE_REFERENCE_QF, fixes.get(1).getQuickFixType());
    SetAttributeOperation change = (SetAttributeOperation) fixes.get(1).getOperations().get(0);
    // Applied to the depends value, the change fix replaces only the bad item: "init,compil"
    // becomes "init,compile".
    assertEquals("init,compile", change.apply("init,compil"));

    assertEquals(QuickFixType.DELETE_QF, fixes.get(2).getQuickFixType());
    SetAttributeOperation remove = (SetAttributeOperation) fixes.get(2).getOperations().get(0);
    // The remove fix drops the item and its separating comma: "init,compil" becomes "init".
    assertEquals("init", remove.apply("init,compil"));
    assertTrue(fixes.get(2).getName().contains("compil"));
  }

  /**
   * A build file that is not well-formed gives a fatal problem and no fixes.
   */
  @Test
  public void testNotWellFormed() {
    List<DocumentPositionedInfo> problems = new AntScanner(null)
        .scan("file:/p/build.xml", new StringReader("<project><target></project>"), 0, 0).getProblems();
    assertEquals(1, problems.size());
    // The mismatched end tag makes the file not well-formed, reported as a single problem of
    // severity 3.
    assertEquals(3, problems.get(0).getSeverity());
  }
}
