package ro.dalvetec.ui.application;

/**
 * Listens cancel events.
 *
 */
public interface CancelListener {
  
  /**
   * This method will be invoked when cancel is called.
   */
  public void onCancel();

}
