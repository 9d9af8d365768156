/*
 * Checks that promptReply returns the typed text on OK and null on Cancel. A subclass makes
 * promptReply callable from the test. A one-shot timer, started just before the waiting call,
 * fills the first WrappingTextArea found and presses a button while the prompt waits. The same
 * dialog is reused: first with two replies, then with an empty list.
 */
package ro.dalvetec.ui.reply;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import ro.dalvetec.ui.WrappingTextArea;

/**
 * The reply dialog returns the typed reply on OK and nothing on Cancel.
 */
public class ReplyCommentDialogTest {

  private static class TestDialog extends ReplyCommentDialog {
    String prompt(List<ReplyEntry> replies) {
      return promptReply(replies);
    }
  }

  /**
   * Depth-first search that returns the first text area at any depth, or null if there is none.
   */
  private static WrappingTextArea findInput(Container c) {
    for (Component child : c.getComponents()) {
      if (child instanceof WrappingTextArea) {
        return (WrappingTextArea) child;
      }
      if (child instanceof Container) {
        WrappingTextArea found = findInput((Container) child);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static String answer(TestDialog dialog, List<ReplyCommentDialog.ReplyEntry> replies, boolean ok) {
    Timer timer = new Timer(300, e -> {
      // Text is typed before Cancel too, so a null result proves that Cancel discards what was
      // typed.
      findInput(dialog.getContentPane()).setText("ok");
      if (ok) {
        dialog.getOkButton().doClick();
      } else {
        dialog.getCancelButton().doClick();
      }
    });
    timer.setRepeats(false);
    timer.start();
    // The timer must be started before this call, because the call does not return until a button
    // is pressed.
    return dialog.prompt(replies);
  }

  @Test
  public void okReturnsTheReplyAndCancelReturnsNull() throws Exception {
    String[] results = new String[2];
    SwingUtilities.invokeAndWait(() -> {
      TestDialog dialog = new TestDialog();
      List<ReplyCommentDialog.ReplyEntry> replies = List.of(
          new ReplyCommentDialog.ReplyEntry("Ann", "first", 0),
          new ReplyCommentDialog.ReplyEntry("Bob", "second", 1));
      results[0] = answer(dialog, replies, true);
      results[1] = answer(dialog, List.of(), false);
      dialog.dispose();
    });
    assertEquals("ok", results[0]);
    assertNull(results[1]);
  }
}
