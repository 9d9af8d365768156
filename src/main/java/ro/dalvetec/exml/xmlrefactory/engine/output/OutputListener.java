package ro.dalvetec.exml.xmlrefactory.engine.output;

/**
 * Notified while the outputs of a refactoring run are committed.
 */
public interface OutputListener {

  /**
   * @param invalidContentException Why an output could not be committed.
   * @param filePathToDelete The file of that output.
   */
  void invalidOutput(Exception invalidContentException, String filePathToDelete);

  /**
   * All the outputs were committed.
   */
  void outputsCommitted();

  /**
   * @param filePathToDelete The file of an output that was dropped.
   */
  void outputDeleted(String filePathToDelete);
}
