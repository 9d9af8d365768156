/*
 * Checks the JVM warning dialog in two setups, all on the event thread. With every checkbox
 * ticked, pressing Continue must hide the dialog and store true under do.not.show.jvm.warning in
 * the shared Options singleton. With the fifth constructor flag set, exactly one button must be
 * found. The option is set to false first, so the final assertion can only pass through what the
 * dialog's listener stored.
 */
package ro.dalvetec.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ro.dalvetec.exml.options.Options;

/**
 * Continuing past the JVM warning can turn the warning off.
 */
public class JvmWarningDialogTest {

  /**
   * Depth-first walk that adds every descendant, not only direct children, so controls inside
   * nested panels are found; each parent comes before its children.
   */
  private static void collect(Container c, List<Component> out) {
    for (Component child : c.getComponents()) {
      out.add(child);
      if (child instanceof Container) {
        collect((Container) child, out);
      }
    }
  }

  @Test
  public void continueStoresTheDoNotShowChoice() throws Exception {
    Options.getInstance().setBooleanProperty("do.not.show.jvm.warning", false);
    SwingUtilities.invokeAndWait(() -> {
      JvmWarningDialog dialog = new JvmWarningDialog(null, "JVM", "Old JVM", false, false, false);
      // Shown first so that the isVisible check below proves Continue hid it.
      dialog.setVisible(true);
      List<Component> components = new ArrayList<>();
      collect(dialog, components);
      Button continueButton = null;
      // Ticks every checkbox and keeps the button whose label is exactly Continue, so a changed
      // label breaks the lookup.
      for (Component c : components) {
        if (c instanceof Checkbox) {
          ((Checkbox) c).setState(true);
        } else if (c instanceof Button && "Continue".equals(((Button) c).getLabel())) {
          continueButton = (Button) c;
        }
      }
      ActionEvent event = new ActionEvent(continueButton, ActionEvent.ACTION_PERFORMED, "Continue");
      // Calls the first registered listener directly instead of clicking, so the result does not
      // depend on event dispatch; this relies on the dialog's own listener being first.
      continueButton.getActionListeners()[0].actionPerformed(event);
      assertFalse(dialog.isVisible());
      dialog.dispose();

      // The restricted dialog only offers Exit.
      JvmWarningDialog restricted = new JvmWarningDialog(null, "JVM", "Old JVM", false, true, false);
      components.clear();
      collect(restricted, components);
      // Counts Button components among all descendants; one means Exit is the only choice.
      assertEquals(1, components.stream().filter(c -> c instanceof Button).count());
      restricted.dispose();
    });
    // Read after invokeAndWait has returned, so everything the listener stored on the event thread
    // is visible here.
    assertTrue(Options.getInstance().getBooleanProperty("do.not.show.jvm.warning"));
  }
}
