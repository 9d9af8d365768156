/*
 * Checks BaseDialog's button flags, result tracking and pack limits on the event thread. Each
 * dialog is disposed in finally, so a failed assertion leaves no window behind. The result starts
 * as RESULT_CANCEL, follows the last button clicked, and clean resets it. pack must keep a minimum
 * width and a maximum height whatever size the content asks for.
 */
package ro.dalvetec.ui.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The buttons of a dialog follow its flags and the button pressed is its result.
 */
public class BaseDialogTest {

  @Test
  public void buttonsSetTheResult() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      BaseDialog dialog = new BaseDialog(false, BaseDialog.OK_BUTTON | BaseDialog.CANCEL_BUTTON
          | BaseDialog.OK2_BUTTON);
      try {
        JLabel content = new JLabel("x");
        dialog.getContentPane().add(content);
        // Content added through getContentPane sits two levels below the main content pane, so
        // getContentPane returns an inner panel, not the main pane itself.
        assertSame(dialog.getMainContentPane(), content.getParent().getParent());
        assertNotNull(dialog.getOk2Button());
        // No OTHER flag was passed, so that button is never created.
        assertNull(dialog.getOtherButton());
        assertEquals(BaseDialog.RESULT_CANCEL, dialog.getResult());
        dialog.getOkButton().doClick();
        assertEquals(BaseDialog.RESULT_OK, dialog.getResult());
        // Clicking another button overwrites the result; only the latest press counts.
        dialog.getOk2Button().doClick();
        assertEquals(BaseDialog.RESULT_OK2, dialog.getResult());
        dialog.clean();
        assertEquals(BaseDialog.RESULT_CANCEL, dialog.getResult());
      } finally {
        dialog.dispose();
      }
    });
  }

  @Test
  public void packKeepsTheBounds() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      BaseDialog dialog = new BaseDialog(false, BaseDialog.OK_BUTTON);
      try {
        // Set before pack: the width becomes 500 though the label wants 10, and the height 120
        // though it wants 400.
        dialog.setMinimumWidthForPack(500);
        dialog.setMaximumHeightForPack(120);
        JLabel tall = new JLabel("y");
        tall.setPreferredSize(new java.awt.Dimension(10, 400));
        dialog.getContentPane().add(tall);
        dialog.pack();
        assertEquals(500, dialog.getWidth());
        assertEquals(120, dialog.getHeight());
      } finally {
        dialog.dispose();
      }
    });
  }
}
