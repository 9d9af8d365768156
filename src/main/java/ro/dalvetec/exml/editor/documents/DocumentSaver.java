package ro.dalvetec.exml.editor.documents;

/**
 * Saves the open documents.
 */
public interface DocumentSaver {

  /**
   * Saves all the modified documents.
   */
  void saveAll();
}
