package ro.dalvetec.exml;

/**
 * A dialog created but not shown yet: it can be run and closed from elsewhere while it runs.
 */
public interface DialogHandle {

  /**
   * Shows the dialog and waits until it is hidden.
   *
   * @return The index of the chosen option, or the code of the pressed button.
   */
  int run();

  /**
   * Hides the dialog if it is showing.
   */
  void close();
}
