package ro.dalvetec.exml.editor;

import ro.dalvetec.exml.editor.xmleditor.operations.IXMLEditorOperation;
import ro.dalvetec.exml.editor.xmleditor.operations.XMLOperationException;

/**
 * Applies the operations of a quick fix.
 */
public interface XmlEditorOperationHandler {

  /**
   * @param operations The operations, applied in order.
   *
   * @throws XMLOperationException If an operation cannot be applied.
   */
  void applyOperations(IXMLEditorOperation... operations) throws XMLOperationException;
}
