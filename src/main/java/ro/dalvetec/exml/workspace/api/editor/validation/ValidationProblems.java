/*
 * Carries the problem list of one validation, together with a fixed validation type, through the
 * problem filters. A filter may replace the list with setProblemsList. addValidationProblems
 * merges another instance's list into this one, so the list object held here can change between
 * calls.
 */
package ro.dalvetec.exml.workspace.api.editor.validation;

import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * The problems found by a validation, handed to the problem filters before they are shown.
 */
public class ValidationProblems {

  /**
   * The problems, <code>null</code> if none.
   */
  private List<DocumentPositionedInfo> problemsList;

  /**
   * The validation type: 0 for automatic validation.
   */
  private final int validationType;

  /**
   * Constructor.
   *
   * @param problemsList The problems, <code>null</code> if none.
   * @param validationType The validation type: 0 for automatic validation.
   */
  public ValidationProblems(List<DocumentPositionedInfo> problemsList, int validationType) {
    // The list is stored by reference, so filters that change it in place also change the caller's
    // list.
    this.problemsList = problemsList;
    this.validationType = validationType;
  }

  /**
   * @return The problems, <code>null</code> if none.
   */
  public List<DocumentPositionedInfo> getProblemsList() {
    return problemsList;
  }

  /**
   * @param problemsList The problems that remain after filtering.
   */
  public void setProblemsList(List<DocumentPositionedInfo> problemsList) {
    this.problemsList = problemsList;
  }

  /**
   * @return The validation type: 0 for automatic validation.
   */
  public int getValidationType() {
    return validationType;
  }

  /**
   * Adds the problems of another validation (of another part of the document).
   *
   * @param other The other problems.
   */
  public void addValidationProblems(ValidationProblems other) {
    // Does nothing when the other instance or its list is null, so merging an empty result leaves
    // a null list as null.
    if (other != null && other.getProblemsList() != null) {
      // An ArrayList is appended to in place. A null list becomes a fresh ArrayList before the
      // append.
      if (problemsList == null) {
        problemsList = new ArrayList<DocumentPositionedInfo>();
      } else if (!(problemsList instanceof ArrayList)) {
        // Any other list type may be fixed-size or unmodifiable, for example one from
        // Arrays.asList, and addAll would reject it, so it is first copied into a new ArrayList.
        problemsList = new ArrayList<DocumentPositionedInfo>(problemsList);
      }
      // Appends in order and keeps duplicates: 2 problems plus 3 gives 5.
      problemsList.addAll(other.getProblemsList());
    }
  }
}
