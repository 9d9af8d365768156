package ro.dalvetec.diff.ui;

/**
 * Interface for client specified listener
 * 
 */
public interface DiffStateListener {
  /**
   * Reloads the history of the include files filter.
   */
  void refreshIncludeFilesHistory();
  /**
   * Reloads the history of the include folders filter.
   */
  void refreshIncludeFoldersHistory();
  /**
   * 
   * Reloads the history of the exclude files filter.
   */
  void refreshExcludeFilesHistory();
  /**
   * 
   * Reloads the history of the exclude folders filter.
   */
  void refreshExcludeFoldersHistory();
}
