package ro.dalvetec.diff.ui;

/**
 * Interface for client specified listener
 * 
 */
public interface DiffStateListener {
  /**
   * Event when the Left button is clicked.
   */
  void onLeftApplied();
  /**
   * Event when the Right button is clicked.
   */
  void onRightApplied();
  /**
   * 
   * Event on merge start.
   */
  void onMergeStarted();
  /**
   * 
   * Event on merge finished.
   */
  void onMergeFinished();
}
