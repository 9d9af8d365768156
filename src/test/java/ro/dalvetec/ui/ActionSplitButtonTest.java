/*
 * Builds the split button on the Event Dispatch Thread, gives it two actions with a null between
 * them, and checks that the popup holds an item, a separator and an item in that order, and that
 * the last action becomes the default.
 */
package ro.dalvetec.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The split button menu holds an item per action and a separator per null.
 */
public class ActionSplitButtonTest {

  /**
   * An action that does nothing when performed; only its name matters here.
   */
  private static Action action(String name) {
    return new AbstractAction(name) {
      @Override
      public void actionPerformed(ActionEvent e) {
      }
    };
  }

  @Test
  public void actionsBecomeMenuItemsAndNullsSeparators() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      ActionSplitButton button = new ActionSplitButton("Run", null, false, false, false, true);
      // The null in the list stands for a separator, so three entries give three popup components.
      button.setActions(Arrays.asList(action("a1"), null, action("a2")), true, true);
      Component[] items = button.getPopupMenu().getComponents();
      assertEquals(3, items.length);
      assertEquals("a1", ((JMenuItem) items[0]).getText());
      assertTrue(items[1] instanceof JPopupMenu.Separator);
      assertEquals("a2", ((JMenuItem) items[2]).getText());
      // The last action becomes the default one.
      assertEquals("a2", button.getAction().getValue(Action.NAME));
    });
  }
}
