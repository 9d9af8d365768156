/*
 * Callback contract for documents that react when the set of master files changes. Only the system
 * ID and the change notice must be implemented; the other methods default to null or to doing
 * nothing.
 */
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

  /**
   * @return The content type of the document that listens.
   */
  default String getContentType() {
    return null;
  }

  /**
   * Validates the document again.
   */
  default void revalidate() {
  }

  /**
   * @return The schema location the listener offers, <code>null</code> if none.
   */
  default String getSchemaLocation() {
    return null;
  }
}
