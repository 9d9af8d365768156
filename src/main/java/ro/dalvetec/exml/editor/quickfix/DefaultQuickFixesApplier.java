/*
 * Runs the validation quick fixes known for an editor's location through
 * DefaultQuickFixesExecutor. The reporter's results are shown only when fewer fixes were applied
 * than were found. An editor without a location, or a location with no fixes, gives 0 and reports
 * nothing.
 */
package ro.dalvetec.exml.editor.quickfix;

import java.net.URL;
import java.util.List;

import ro.dalvetec.exml.editor.EditorBase;
import ro.dalvetec.quickfix.DefaultQuickFixesExecutor;
import ro.dalvetec.quickfix.IQuickFix;
import ro.dalvetec.quickfix.QuickFixReporter;
import ro.dalvetec.quickfix.ValidationQuickFixes;

/**
 * Applies, in an editor, the default quick fix of each validation problem that has one, and
 * reports the fixes that failed or did not apply.
 */
public class DefaultQuickFixesApplier {

  /**
   * Private constructor.
   */
  private DefaultQuickFixesApplier() {
  }

  /**
   * @param editor The editor.
   *
   * @return The number of fixes applied.
   */
  public static int applyAll(EditorBase editor) {
    URL location = editor.getEditorLocation();
    List<IQuickFix> fixes = location != null ? ValidationQuickFixes.getValidationFixes(location) : null;
    int applied = 0;
    if (fixes != null && !fixes.isEmpty()) {
      QuickFixReporter reporter = new QuickFixReporter(location.toExternalForm());
      applied = DefaultQuickFixesExecutor.execute(fixes, reporter);
      // Example: with 5 fixes of which 3 applied, the results are reported; with all 5 applied
      // nothing is shown and 5 is returned.
      if (applied < fixes.size()) {
        reporter.reportExecutionResults();
      }
    }
    return applied;
  }
}
