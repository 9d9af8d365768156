/*
 * Checks that the StdErrDialog singleton stays hidden for an error log message but opens for a
 * fatal one, showing its message and exception text. Each empty invokeAndWait drains the event
 * queue up to that point, so the visibility checks see the tasks that logging queued.
 */
package ro.dalvetec.ui.application;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

/**
 * The error console shows what is logged as fatal, and only that.
 */
public class StdErrDialogTest {

  @Test
  public void fatalLogMessageOpensTheConsole() throws Exception {
    // Creates the singleton on the event thread before any logging, so it already exists when the
    // messages arrive.
    SwingUtilities.invokeAndWait(StdErrDialog::getInstance);
    StdErrDialog dialog = StdErrDialog.getInstance();

    LoggerFactory.getLogger("test").error("plain error");
    SwingUtilities.invokeAndWait(() -> { });
    assertFalse(dialog.isVisible());

    LoggerFactory.getLogger("test").fatal("boom", new IllegalStateException("bad state"));
    // The dialog is shown by a task queued on the event thread, which queues the text first.
    SwingUtilities.invokeAndWait(() -> { });
    // A task queued while the first pass runs is only reached by this second pass.
    SwingUtilities.invokeAndWait(() -> { });
    assertTrue(dialog.isVisible());
    assertTrue(dialog.getMessageText().contains("boom"));
    assertTrue(dialog.getMessageText().contains("IllegalStateException: bad state"));
    SwingUtilities.invokeAndWait(() -> dialog.setVisible(false));
  }
}
