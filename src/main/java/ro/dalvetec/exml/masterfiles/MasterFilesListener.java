package ro.dalvetec.exml.masterfiles;

/**
 * Notified when the main (master) files that apply to a document change.
 */
public interface MasterFilesListener {

  /**
   * @return The system ID of the document that listens.
   */
  String getSystemId();

  /**
   * Called when the main files changed.
   */
  void masterFilesChanged();
}
