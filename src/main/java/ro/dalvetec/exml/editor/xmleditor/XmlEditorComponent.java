package ro.dalvetec.exml.editor.xmleditor;

/**
 * The editor component a document is edited in.
 */
public interface XmlEditorComponent {
  /**
   * @return <code>true</code> if the document may be changed.
   */
  boolean isEditable();
}
