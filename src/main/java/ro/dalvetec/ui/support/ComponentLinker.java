/*
 * Ties a component to its scroll pane by adding listeners, and keeps no state of its own. One
 * mouse listener focuses the component on any press in the pane, and one focus listener repaints
 * the pane whenever the component's focus changes.
 */
package ro.dalvetec.ui.support;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * Links a component to the scroll pane around it, so the two act as one: pressing the mouse
 * anywhere in the scroll pane (for example under the last line of a text area) focuses the
 * component, and the scroll pane is painted again when the component gains or loses the focus, so
 * a border showing the focus follows it.
 */
public class ComponentLinker {

  private ComponentLinker() {
  }

  /**
   * Links a component to its scroll pane.
   *
   * @param component The component.
   * @param scrollPane The scroll pane holding the component.
   */
  public static void link(final JComponent component, final JScrollPane scrollPane) {
    MouseAdapter focusOnPress = new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        // A disabled or non-focusable component is not asked for focus.
        if (component.isEnabled() && component.isFocusable()) {
          component.requestFocusInWindow();
        }
      }
    };
    scrollPane.addMouseListener(focusOnPress);
    // The same listener also goes on the viewport, because a press in the empty view area reaches
    // the viewport rather than the scroll pane.
    scrollPane.getViewport().addMouseListener(focusOnPress);
    component.addFocusListener(new FocusAdapter() {
      @Override
      public void focusGained(FocusEvent e) {
        scrollPane.repaint();
      }

      @Override
      public void focusLost(FocusEvent e) {
        scrollPane.repaint();
      }
    });
  }
}
