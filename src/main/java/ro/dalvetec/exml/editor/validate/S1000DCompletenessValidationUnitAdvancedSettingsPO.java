/*
 * Holds four flags for an S1000D publication completeness check, with bean getters and setters.
 */
package ro.dalvetec.exml.editor.validate;

import ro.dalvetec.options.PersistentObject;

/**
 * The settings of an S1000D publication module completeness check validation unit.
 */
public class S1000DCompletenessValidationUnitAdvancedSettingsPO implements PersistentObject, Cloneable {

  /**
   * Remote resources are left out by default.
   */
  private boolean includeRemoteResources;
  /**
   * References outside the publication are checked by default, but per the next flag they are not
   * reported.
   */
  private boolean checkReferencesOutsidePublication = true;
  private boolean reportReferencesOutsidePublication;
  /**
   * Table layout problems are reported by default.
   */
  private boolean reportTableLayoutProblems = true;

  public boolean isIncludeRemoteResources() { return includeRemoteResources; }
  public void setIncludeRemoteResources(boolean b) { includeRemoteResources = b; }
  public boolean isCheckReferencesOutsidePublication() { return checkReferencesOutsidePublication; }
  public void setCheckReferencesOutsidePublication(boolean b) { checkReferencesOutsidePublication = b; }
  public boolean isReportReferencesOutsidePublication() { return reportReferencesOutsidePublication; }
  public void setReportReferencesOutsidePublication(boolean b) { reportReferencesOutsidePublication = b; }
  public boolean isReportTableLayoutProblems() { return reportTableLayoutProblems; }
  public void setReportTableLayoutProblems(boolean b) { reportTableLayoutProblems = b; }

  @Override
  public Object clone() {
    try {
      // Every field is a boolean, so the shallow copy made by Object.clone is fully independent of
      // the original.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
