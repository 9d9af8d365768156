/*
 * Replaces the process-wide keyboard focus manager with one that can fire focus owner changes on
 * demand, then watches which page id DynamicHelpPanel shows. The original manager is restored in
 * finally so other tests keep the real one.
 */
package ro.dalvetec.exml.help;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.DefaultKeyboardFocusManager;
import java.awt.KeyboardFocusManager;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/**
 * The Dynamic Help view follows the help page of the focused part.
 */
class DynamicHelpPanelTest {

  /**
   * Fires focus owner changes.
   */
  private static class FocusManager extends DefaultKeyboardFocusManager {
    void focusChanged() {
      // firePropertyChange is protected, so the subclass exposes it. A new JLabel stands in as the
      // new focus owner.
      firePropertyChange("focusOwner", null, new JLabel());
    }
  }

  /**
   * Activating shows the page at once; a focus change shows the new page a second later.
   */
  @Test
  void pageFollowsTheFocusAfterTheDelay() throws Exception {
    KeyboardFocusManager original = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    FocusManager focusManager = new FocusManager();
    KeyboardFocusManager.setCurrentKeyboardFocusManager(focusManager);
    try {
      // A one-element array, so the supplier lambda reads whatever value the test sets later.
      String[] page = {"editor"};
      DynamicHelpPanel panel = new DynamicHelpPanel(() -> page[0]);
      panel.activate();
      assertEquals("editor", panel.getCurrentPageId());

      page[0] = "xpath-builder";
      focusManager.focusChanged();
      // Right after the focus change the old page is still shown.
      assertEquals("editor", panel.getCurrentPageId());
      // Polls every 50 ms for up to 5 seconds instead of sleeping a fixed time, then fails if the
      // page has not followed.
      long end = System.currentTimeMillis() + 5000;
      while (!"xpath-builder".equals(panel.getCurrentPageId()) && System.currentTimeMillis() < end) {
        Thread.sleep(50);
      }
      assertEquals("xpath-builder", panel.getCurrentPageId());
      panel.deactivate();
    } finally {
      KeyboardFocusManager.setCurrentKeyboardFocusManager(original);
    }
  }
}
