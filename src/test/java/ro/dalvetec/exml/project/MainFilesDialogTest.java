/*
 * Opens the MainFilesDialog singleton on the Swing event thread and checks its size, the text of
 * its second OK button, and that this button is the root pane's default. It then clicks the button
 * and reads the resulting dialog result. Because the dialog is modal, setVisible blocks the event
 * thread, so showing is queued with invokeLater and the test thread polls until the dialog is
 * visible.
 */
package ro.dalvetec.exml.project;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ro.dalvetec.ui.application.BaseDialog;

/**
 * The dialog that offers to enable the main files support.
 */
class MainFilesDialogTest {

  /**
   * The full text gets the tall size; Enter means "Detect and enable".
   */
  @Test
  void defaultButtonDetectsAndEnables() throws Exception {
    // Values are captured on the event thread and asserted afterwards on the test thread. Slots
    // hold width, height, button text, the default-button check and the result.
    final Object[] state = new Object[5];
    final MainFilesDialog[] dialog = new MainFilesDialog[1];
    SwingUtilities.invokeAndWait(() -> dialog[0] = MainFilesDialog.getInstance());
    // The dialog is modal: it shows in a later event.
    SwingUtilities.invokeLater(() -> dialog[0].setVisible(true));
    // Waits at most 50 × 100 ms = 5 seconds; if the dialog never shows, the later steps still run
    // and their assertions fail.
    for (int i = 0; i < 50 && !dialog[0].isVisible(); i++) {
      Thread.sleep(100);
    }
    SwingUtilities.invokeAndWait(() -> {
      state[0] = dialog[0].getSize().width;
      state[1] = dialog[0].getSize().height;
      state[2] = dialog[0].getOk2Button().getText();
      state[3] = dialog[0].getRootPane().getDefaultButton() == dialog[0].getOk2Button();
      // Clicking the button closes the modal dialog, so the result is read only after the click.
      dialog[0].getOk2Button().doClick();
      state[4] = dialog[0].getResult();
    });
    SwingUtilities.invokeAndWait(dialog[0]::dispose);
    assertEquals(650, state[0]);
    assertEquals(470, state[1]);
    assertEquals("Detect and enable", state[2]);
    assertEquals(true, state[3]);
    assertEquals(BaseDialog.RESULT_OK2, state[4]);
  }
}
