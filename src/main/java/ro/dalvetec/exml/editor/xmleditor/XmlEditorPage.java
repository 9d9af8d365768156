package ro.dalvetec.exml.editor.xmleditor;

/**
 * A page of the XML editor: it knows the document type of the edited document and runs XPath
 * over it.
 */
public interface XmlEditorPage extends XPathEffectorProvider {

  /**
   * @return The document type provider of the edited document, <code>null</code> if none.
   */
  DocumentTypeProvider getDocumentTypeProvider();
}
