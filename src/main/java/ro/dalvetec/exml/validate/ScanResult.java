/*
 * Plain holder for a scan's outcome: the problem list plus the ID values, referenced URLs and
 * document types that a parse may gather. Each stays null until a setter stores it. Setters keep
 * the given collections as they are and getters return them as stored, so a caller that edits a
 * returned collection edits the result.
 */
package ro.dalvetec.exml.validate;

import java.util.List;
import java.util.Set;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.xml.parser.IDValue;

/**
 * What a scan of a document found: the problems, and what the parse learned on the way (the ID
 * values, the referred URLs, the document types).
 */
public class ScanResult {

  /**
   * The problems, <code>null</code> if none.
   */
  private List<DocumentPositionedInfo> problems;

  /**
   * The ID values declared in the document, <code>null</code> if not collected.
   */
  private List<IDValue> idValues;

  /**
   * The URLs the document refers to, <code>null</code> if not collected.
   */
  private Set<String> urls;

  /**
   * The document types found, <code>null</code> if not collected.
   */
  private Set<String> documentTypes;

  /**
   * Constructor, with no problems.
   */
  public ScanResult() {
  }

  /**
   * Constructor.
   *
   * @param problems The problems, <code>null</code> if none.
   */
  public ScanResult(List<DocumentPositionedInfo> problems) {
    // A null list means no problems. ValidationResult overrides getProblems to fall back on its
    // errors and warnings when this list is null.
    this.problems = problems;
  }

  /**
   * @return The problems, <code>null</code> if none.
   */
  public List<DocumentPositionedInfo> getProblems() {
    return problems;
  }

  /**
   * @param problems The problems, <code>null</code> if none.
   */
  public void setProblems(List<DocumentPositionedInfo> problems) {
    // Setting a non-null list here, even an empty one, stops ValidationResult.getProblems from
    // falling back on the errors and warnings.
    this.problems = problems;
  }

  /**
   * @return The ID values declared in the document, <code>null</code> if not collected.
   */
  public List<IDValue> getIdValues() {
    return idValues;
  }

  /**
   * @return The IDs of the document: the same list as {@link #getIdValues()}.
   */
  public List<IDValue> getIds() {
    return idValues;
  }

  /**
   * @param idValues The ID values declared in the document.
   */
  public void setIdValues(List<IDValue> idValues) {
    this.idValues = idValues;
  }

  /**
   * @return The URLs the document refers to, <code>null</code> if not collected.
   */
  public Set<String> getUrls() {
    return urls;
  }

  /**
   * @param urls The URLs the document refers to.
   */
  public void setUrls(Set<String> urls) {
    this.urls = urls;
  }

  /**
   * @return The document types found, <code>null</code> if not collected.
   */
  public Set<String> getDocumentTypes() {
    return documentTypes;
  }

  /**
   * @param documentTypes The document types found.
   */
  public void setDocumentTypes(Set<String> documentTypes) {
    this.documentTypes = documentTypes;
  }
}
