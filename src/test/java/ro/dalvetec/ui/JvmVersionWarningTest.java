/*
 * Shows the JVM warning for version 99 on a separate thread, because the call stays inside until
 * the dialog is closed. The test finds the dialog by polling the open windows, ticks its checkbox
 * and fires Continue, and then expects the "do not show" option to be stored. After that, neither
 * version 99 nor the supported 17 shows a dialog.
 */
package ro.dalvetec.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;

import org.junit.jupiter.api.Test;

import ro.dalvetec.exml.options.Options;

/**
 * The JVM warning at start.
 */
class JvmVersionWarningTest {

  /** @return The JVM warning shown, <code>null</code> if none within a while. */
  private static JvmWarningDialog waitDialog() throws InterruptedException {
    // Up to 30 rounds 100 ms apart, about 3 seconds, before giving up with null.
    for (int i = 0; i < 30; i++) {
      for (Window w : Window.getWindows()) {
        if (w instanceof JvmWarningDialog && w.isShowing()) {
          return (JvmWarningDialog) w;
        }
      }
      Thread.sleep(100);
    }
    return null;
  }

  /** Ticks "Do not show" and presses Continue. */
  private static void continueWithoutWarning(Container c) {
    // Sets every Checkbox found directly, which fires no item event, and calls the first action
    // listener of the Continue button directly instead of clicking.
    for (Component child : c.getComponents()) {
      if (child instanceof Checkbox) {
        ((Checkbox) child).setState(true);
      } else if (child instanceof Button && "Continue".equals(((Button) child).getLabel())) {
        ((Button) child).getActionListeners()[0].actionPerformed(new ActionEvent(child, 0, "Continue"));
      } else if (child instanceof Container) {
        continueWithoutWarning((Container) child);
      }
    }
  }

  /**
   * A newer JVM than the supported ones is warned about until the user turns the warning off;
   * a supported one is not.
   */
  @Test
  void warnsAboutAnUnsupportedJvm() throws Exception {
    // Resetting the option lets the dialog appear even if an earlier run turned it off.
    Options.getInstance().setBooleanProperty("do.not.show.jvm.warning", false);
    // showIfUnsupported runs off the test thread; the join below shows that it returns only once
    // Continue has closed the dialog.
    Thread start = new Thread(() -> JvmVersionWarning.showIfUnsupported(99));
    start.start();
    JvmWarningDialog dialog = waitDialog();
    assertTrue(dialog != null, "JVM warning");
    continueWithoutWarning(dialog);
    start.join(5000);
    // The thread ending within 5 seconds shows that Continue closed the dialog and let the call
    // return.
    assertFalse(start.isAlive());
    assertTrue(Options.getInstance().getBooleanProperty("do.not.show.jvm.warning"));
    dialog.dispose();

    // With the option now true, neither call shows a dialog within the wait.
    JvmVersionWarning.showIfUnsupported(99);
    JvmVersionWarning.showIfUnsupported(17);
    assertTrue(waitDialog() == null);
  }
}
