/*
 * A DocumentPositionedInfo with extra state for the editor: a list of quick fixes, the ID of the
 * default one, and an ignored flag. The flag and the default ID are only stored and are never
 * checked against the quick-fix list.
 */
package ro.dalvetec.exml.validate;

import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.quickfix.IQuickFix;

/**
 * A validation problem that can carry quick fixes, and can be marked as ignored.
 */
public class ValidationProblemDPI extends DocumentPositionedInfo {

  /**
   * The quick fixes, <code>null</code> if none.
   */
  private List<IQuickFix> quickFixes;

  /**
   * The ID of the default quick fix, <code>null</code> if none.
   */
  private String defaultQuickFixId;

  /**
   * <code>true</code> if the problem is marked as ignored.
   */
  private boolean ignored;

  /**
   * Constructor.
   *
   * @param severity The severity.
   * @param message The message.
   * @param systemID The system ID of the document.
   * @param line The line, 1-based.
   * @param column The column, 1-based.
   */
  public ValidationProblemDPI(int severity, String message, String systemID, int line, int column) {
    super(severity, message, systemID, line, column);
  }

  /**
   * @param quickFix A quick fix for the problem.
   */
  public void addQuickFix(IQuickFix quickFix) {
    // The list is created on the first add, so getQuickFixes stays null until a fix is added
    // rather than returning an empty list.
    if (quickFixes == null) {
      quickFixes = new ArrayList<IQuickFix>();
    }
    quickFixes.add(quickFix);
  }

  /**
   * @return The quick fixes, <code>null</code> if none.
   */
  public List<IQuickFix> getQuickFixes() {
    // Returns the live list, so adding to it adds a fix to this problem.
    return quickFixes;
  }

  /**
   * @return The ID of the default quick fix, <code>null</code> if none.
   */
  public String getDefaultQuickFixId() {
    return defaultQuickFixId;
  }

  /**
   * @param defaultQuickFixId The ID of the default quick fix.
   */
  public void setDefaultQuickFixId(String defaultQuickFixId) {
    this.defaultQuickFixId = defaultQuickFixId;
  }

  /**
   * @return <code>true</code> if the problem is marked as ignored.
   */
  public boolean isIgnored() {
    return ignored;
  }

  /**
   * @param ignored <code>true</code> to mark the problem as ignored.
   */
  public void setIgnored(boolean ignored) {
    this.ignored = ignored;
  }
}
