package ro.dalvetec.exml.editor.xmleditor;

/**
 * Checks, while a page loads, whether the document type of the document changed.
 */
public interface DocumentTypeChecker {

  /**
   * @return <code>true</code> if the document type of the document changed.
   */
  boolean documentTypeChanged();
}
