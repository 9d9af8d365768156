/*
 * Drives ProgressListener's answer logic through a subclass whose ask pops scripted button indexes
 * and counts its calls, so no dialog appears. Index 1 must answer YES and be remembered across
 * showConfirmDialog and askQuestion until resetDialogs. An index of -1 must answer CANCEL and
 * leave the listener cancelled.
 */
package ro.dalvetec.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.jupiter.api.Test;

/**
 * "Yes to all" answers the next questions until the dialogs are reset; Cancel stops.
 */
public class ProgressListenerTest {

  /** A listener answering from a queue of button indexes. */
  private static class Scripted extends ProgressListener {
    final Deque<Integer> buttons = new ArrayDeque<>();
    int asked;

    @Override
    protected int ask(String title, String message) {
      asked++;
      // pop takes from the head, so indexes come out in the order they were added; an empty queue
      // throws, which exposes any unexpected extra question.
      return buttons.pop();
    }

    @Override
    protected int showError(String message, String errorResource) {
      return CANCEL;
    }
  }

  @Test
  public void yesToAllIsRememberedUntilReset() {
    Scripted l = new Scripted();
    l.buttons.add(1); // Yes to all
    l.buttons.add(2); // No
    assertEquals(ProgressListener.YES, l.showConfirmDialog("t", "a?"));
    assertEquals(ProgressListener.YES, l.askQuestion("t", "b?"));
    // Still one call: the remembered Yes to all answered the second question without reaching ask.
    assertEquals(1, l.asked);
    l.resetDialogs();
    assertEquals(ProgressListener.NO, l.showConfirmDialog("t", "c?"));
    assertEquals(2, l.asked);
  }

  @Test
  public void closingTheQuestionCancels() {
    Scripted l = new Scripted();
    l.buttons.add(-1);
    assertEquals(ProgressListener.CANCEL, l.showConfirmDialog("t", "a?"));
    assertTrue(l.isCancelled());
    // The queue is empty here, so passing proves the cancelled listener answered CANCEL without
    // calling ask.
    assertEquals(ProgressListener.CANCEL, l.showConfirmDialog("t", "b?"));
  }
}
