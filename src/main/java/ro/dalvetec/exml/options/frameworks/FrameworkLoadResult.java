package ro.dalvetec.exml.options.frameworks;

import java.util.LinkedList;
import java.util.List;

import ro.dalvetec.exml.editor.persistance.DocumentTypePO;

/**
 * Holds the outcome of loading frameworks: document types and issues. Both lists are private
 * copies, so callers can't change them through what they passed in or what the getters return.
 */
public class FrameworkLoadResult<T extends DocumentTypePO> {
  /**
   * Loaded framework list. 
   */
  private List<T> documentTypes = new LinkedList<>();
  
  /**
   * Issues reported while loading the framework list.
   */
  private List<FrameworkIssue> issues = new LinkedList<>();
  
  /**
   * Constructor.
   * 
   * @param documentTypes Document types to add.
   * @param issues Issues to add.
   */
  public FrameworkLoadResult(List<T> documentTypes, List<FrameworkIssue> issues) {
    // A null list is treated as empty, so the result never holds null lists.
    if (documentTypes != null) { 
      this.documentTypes.addAll(documentTypes); 
    } 
    if (issues != null) { 
      this.issues.addAll(issues); 
    }
  }
  
  /**
   * Constructor.
   */
  public FrameworkLoadResult() {
    super();
  }
  
  /**
   * @return Document type list. 
   */
  public List<T> getDocumentTypes() {
    // Returns a copy; changes to it don't reach this result.
    return new LinkedList<T>(documentTypes);
  }
  
  /**
   * @return Issues reported while loading the framework list.
   */
  public List<FrameworkIssue> getIssues() {
    return new LinkedList<FrameworkIssue>(issues);
  }
  
  /**
   * Add new issues.
   * 
   * @param issues Issues to add.
   */
  public void addIssues(List<FrameworkIssue> issues) {
    // Null is ignored. Issues are appended after those already held, so the order in which sources
    // are added is kept.
    if (issues != null) {
      this.issues.addAll(issues);
    }
  }
}
