/*
 * Shows a read-only text area in a frame, gives it focus and runs the controller's Find action,
 * answering its dialog from a polling loop. It then runs Find Next three times and Find Previous
 * once, recording the selection start after each step.
 */
package ro.dalvetec.exml.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The Find actions of the tool windows search the focused text through the document finder: Find
 * selects the first match, Find Next the following ones, wrapping around.
 */
public class FindControllerTest {

  @Test
  public void testFindAndFindNext() throws Exception {
    FindController controller = new FindController(null);
    JTextArea text = new JTextArea("a b a\nb a");
    text.setEditable(false);
    JFrame frame = new JFrame();
    SwingUtilities.invokeAndWait(() -> {
      frame.add(text);
      frame.pack();
      frame.setVisible(true);
      text.requestFocusInWindow();
    });
    // Waits up to 50 times 100 ms for the focus, since the Find actions search the focused text.
    for (int i = 0; i < 50 && KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() != text; i++) {
      Thread.sleep(100);
    }
    // Queued rather than awaited, so this thread can answer the Find question while it is showing.
    SwingUtilities.invokeLater(() -> controller.getFindReplaceAction().actionPerformed(null));
    // Answers the Find question with "a".
    boolean[] done = new boolean[1];
    for (int i = 0; i < 100 && !done[0]; i++) {
      Thread.sleep(100);
      SwingUtilities.invokeAndWait(() -> {
        for (Window w : Window.getWindows()) {
          if (w instanceof JDialog && w.isShowing() && !done[0]) {
            // The first text field and first button of the first showing dialog are used; done
            // stops any later pass.
            find(w, JTextField.class).setText("a");
            find(w, JButton.class).doClick();
            done[0] = true;
          }
        }
      });
    }
    List<Integer> selected = new ArrayList<Integer>();
    SwingUtilities.invokeAndWait(() -> {
      selected.add(text.getSelectionStart());
      for (int i = 0; i < 3; i++) {
        controller.getFindNextAction().actionPerformed(null);
        selected.add(text.getSelectionStart());
      }
      controller.getFindPreviousAction().actionPerformed(null);
      selected.add(text.getSelectionStart());
      frame.dispose();
    });
    // In "a b a\nb a" the a's sit at 0, 4 and 8: Find gives 0, Find Next gives 4 and 8 and then
    // wraps to 0, and Find Previous from 0 wraps back to 8.
    assertEquals(List.of(0, 4, 8, 0, 8), selected);
  }

  /**
   * @return The first component of the type under the given one.
   */
  @SuppressWarnings("unchecked")
  private static <T> T find(java.awt.Container c, Class<T> type) {
    for (java.awt.Component child : c.getComponents()) {
      // A matching child is returned without looking inside it; the container itself is not
      // tested, and null comes back when nothing matches.
      Object found = type.isInstance(child) ? child
          : child instanceof java.awt.Container ? find((java.awt.Container) child, type) : null;
      if (found != null) {
        return (T) found;
      }
    }
    return null;
  }
}
