/*
 * Extends ScanResult with separate error and warning lists and a set of keys. getMessages joins
 * the errors and then the warnings into a new list. getProblems falls back on getMessages when no
 * problem list was set directly, so a scanner can fill either the problem list or the error and
 * warning lists.
 */
package ro.dalvetec.exml.validate;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * What a scanner returns: the problems, which a validation can also keep as errors apart from
 * warnings, with the keys it gathered.
 */
public class ValidationResult extends ScanResult {

  /**
   * The errors.
   */
  private List<DocumentPositionedInfo> errors;

  /**
   * The warnings.
   */
  private List<DocumentPositionedInfo> warnings;

  /**
   * The keys.
   */
  private Set<String> keys;

  /**
   * @return The errors, <code>null</code> if none were set.
   */
  public List<DocumentPositionedInfo> getErrors() {
    return errors;
  }

  /**
   * @param errors The errors.
   */
  public void setErrors(List<DocumentPositionedInfo> errors) {
    this.errors = errors;
  }

  /**
   * @return The warnings, <code>null</code> if none were set.
   */
  public List<DocumentPositionedInfo> getWarnings() {
    return warnings;
  }

  /**
   * @param warnings The warnings.
   */
  public void setWarnings(List<DocumentPositionedInfo> warnings) {
    this.warnings = warnings;
  }

  /**
   * @return The keys, <code>null</code> if none were set.
   */
  public Set<String> getKeys() {
    return keys;
  }

  /**
   * @param keys The keys.
   */
  public void setKeys(Set<String> keys) {
    this.keys = keys;
  }

  /**
   * @return The errors followed by the warnings, <code>null</code> if there are none.
   */
  public List<DocumentPositionedInfo> getMessages() {
    // Builds a new list on each call, so editing it leaves the stored errors and warnings
    // unchanged.
    List<DocumentPositionedInfo> all = new ArrayList<DocumentPositionedInfo>();
    if (errors != null) {
      all.addAll(errors);
    }
    if (warnings != null) {
      all.addAll(warnings);
    }
    // Also gives null when both lists are set but empty. E.g. errors [] and warnings [] give null,
    // while errors [e1] and no warnings give [e1].
    return all.isEmpty() ? null : all;
  }

  /**
   * @return The same as {@link #getMessages()}.
   */
  public List<DocumentPositionedInfo> getPositionedInfos() {
    return getMessages();
  }

  /**
   * Constructor, with no problems.
   */
  public ValidationResult() {
  }

  /**
   * Constructor.
   *
   * @param problems The problems, <code>null</code> if none.
   */
  public ValidationResult(List<DocumentPositionedInfo> problems) {
    super(problems);
  }

  /**
   * @return The problems set directly, or else the errors and the warnings.
   */
  @Override
  public List<DocumentPositionedInfo> getProblems() {
    List<DocumentPositionedInfo> problems = super.getProblems();
    // A directly set problem list wins even when it is empty, so the error and warning lists are
    // consulted only when it is null.
    return problems != null ? problems : getMessages();
  }
}
