/*
 * Checks MessageOptionPane option dialogs through their DialogHandle, whose run call returns only
 * once the dialog is gone. Each test starts a one-shot Swing timer just before run, so it fires on
 * the event thread while run waits. One timer closes the handle and expects CLOSED_OPTION. The
 * other clicks the default button of any showing dialog and expects YES_OPTION.
 */
package ro.dalvetec.ui.application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import ro.dalvetec.exml.DialogHandle;

/**
 * An option dialog closed from code reports that it was closed.
 */
public class MessageOptionPaneTest {

  @Test
  public void closedDialogReturnsClosedOption() throws Exception {
    int[] result = new int[1];
    SwingUtilities.invokeAndWait(() -> {
      DialogHandle handle = MessageOptionPane.createOptionDialog("Q", "", MessageOptionPane.YES_NO_OPTION,
          MessageOptionPane.QUESTION_MESSAGE, null, null, null);
      // The 300 ms delay gives the dialog time to show before it is closed; setRepeats(false)
      // makes the timer fire only once.
      Timer closer = new Timer(300, e -> handle.close());
      closer.setRepeats(false);
      closer.start();
      // Modal: returns once close() hides the dialog.
      result[0] = handle.run();
    });
    assertEquals(MessageOptionPane.CLOSED_OPTION, result[0]);
  }

  @Test
  public void pressingYesReturnsYes() throws Exception {
    int[] result = new int[1];
    SwingUtilities.invokeAndWait(() -> {
      DialogHandle handle = MessageOptionPane.createOptionDialog("Q", "", MessageOptionPane.YES_NO_OPTION,
          MessageOptionPane.QUESTION_MESSAGE, null, null, null);
      Timer presser = new Timer(300, e -> {
        for (java.awt.Window w : java.awt.Window.getWindows()) {
          if (w instanceof JDialog && w.isShowing()) {
            javax.swing.JRootPane root = ((JDialog) w).getRootPane();
            // Only dialogs with a default button are clicked; for this YES_NO dialog, that button
            // gives YES.
            if (root.getDefaultButton() != null) {
              root.getDefaultButton().doClick();
            }
          }
        }
      });
      presser.setRepeats(false);
      presser.start();
      result[0] = handle.run();
    });
    assertEquals(MessageOptionPane.YES_OPTION, result[0]);
  }
}
