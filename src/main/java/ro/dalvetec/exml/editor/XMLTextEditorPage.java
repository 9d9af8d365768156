package ro.dalvetec.exml.editor;

import ro.dalvetec.exml.editor.pagetext.TextEditorPage;
import ro.dalvetec.exml.editor.xmleditor.OperationExecutor;

/**
 * The Text page of an XML editor that runs XML operations on its document.
 */
public interface XMLTextEditorPage extends TextEditorPage {

  /**
   * @return What runs the XML operations (insert element, insert fragment...) on the document.
   */
  OperationExecutor getXMLOperationProcessor();
}
