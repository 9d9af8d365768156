package ro.dalvetec.document;

/**
 * Gives the syntax document (the text model with lines and tokens) of an editor.
 */
public interface SyntaxDocumentProvider {

  /**
   * @return The syntax document, holding the current text of the editor.
   */
  SyntaxDocumentBase getSyntaxDocument();
}
