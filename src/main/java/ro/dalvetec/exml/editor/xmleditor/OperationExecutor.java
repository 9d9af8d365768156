package ro.dalvetec.exml.editor.xmleditor;

import ro.dalvetec.exml.editor.xmleditor.operations.IXMLEditorOperation;
import ro.dalvetec.exml.editor.xmleditor.operations.XMLOperationException;

/**
 * Interface for executing a XML editor operation.
 * 
 *
 */
public interface OperationExecutor {
  
  /**
   * Executes an operation in the editor. 
   * 
   * @param operation - The operation to be executed.
   * 
   * @throws XMLOperationException - If operation can not be done.
   */
  public void executeOperation( IXMLEditorOperation... operation) throws XMLOperationException;
}
