/*
 * Stand-in for the Author (CSS) rendering engine (kind 2), which is not rebuilt here: the document model the engine builds from a document and its CSS.
 */
package ro.dalvetec.ecss.dom;

/**
 * The document model built from a document and its CSS.
 */
public class DocumentModel {

  /** The system ID of the document. */
  private final String systemID;

  /**
   * @param systemID The system ID of the document.
   */
  public DocumentModel(String systemID) {
    this.systemID = systemID;
  }

  public String getSystemID() {
    return systemID;
  }
}
