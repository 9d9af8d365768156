/*
 * Adds to IEditor what code working across an editor's pages needs: the content type, an optional
 * document type provider, an XPath evaluator over the document and a switch for editability. Its
 * two default methods let editors that keep no query parameters or modified state leave them out.
 */
package ro.dalvetec.exml.editor;

import ro.dalvetec.exml.editor.xmleditor.DocumentTypeProvider;
import ro.dalvetec.xml.xpath.XPathEffector;

/**
 * An editor that holds pages (Text, Grid, Author) over one document.
 */
public interface EditorBase extends IEditor {

  /**
   * @return The content type of the document.
   */
  String getContentType();

  /**
   * @return The document type provider, <code>null</code> if the editor has none.
   */
  DocumentTypeProvider getDocumentTypeProvider();

  /**
   * @return The XPath evaluator over the document.
   */
  XPathEffector getXPathEffector();

  /**
   * @return <code>true</code> if the content can be changed.
   */
  boolean isEditable();

  /**
   * @param editable <code>true</code> if the content can be changed.
   */
  void setEditable(boolean editable);

  /**
   * @return Query parameters kept with the editor location, <code>null</code> if none.
   */
  default java.util.Map<String, String> getCustomOxygenQueryParams() {
    // Callers must handle null here, not only an empty map.
    return null;
  }

  /**
   * @param modifiedStatus 1 if the content was modified, 0 if not.
   */
  default void setModifiedStatus(int modifiedStatus) {
    // Editors that track the modified state override this.
  }
}
