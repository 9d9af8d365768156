package ro.dalvetec.exml.editor.save;

/**
 * Saves the open editors before an operation that reads the files from disk.
 */
public interface SaveManager {

  /**
   * Saves the modified editors that have a location (new documents are left unsaved).
   */
  void saveAllExceptNew();

  /**
   * Saves the modified editors.
   *
   * @param askForNew <code>true</code> to ask where to save new documents.
   */
  void saveAll(boolean askForNew);
}
