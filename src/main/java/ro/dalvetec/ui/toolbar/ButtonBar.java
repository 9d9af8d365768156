/*
 * A transparent panel that lays out the given components with a BoxLayout, top to bottom for
 * vertical orientation and left to right otherwise.
 */
package ro.dalvetec.ui.toolbar;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A bar laying out toolbar components in a row or a column.
 */
public class ButtonBar extends JPanel {

  /**
   * Constructor.
   *
   * @param orientation {@link SwingConstants#HORIZONTAL} (0) for a row,
   *          {@link SwingConstants#VERTICAL} for a column.
   * @param components The components, in order.
   */
  public ButtonBar(int orientation, JComponent[] components) {
    // Any value other than VERTICAL gives a row, not only HORIZONTAL.
    setLayout(new BoxLayout(this,
        orientation == SwingConstants.VERTICAL ? BoxLayout.Y_AXIS : BoxLayout.X_AXIS));
    // Not opaque, so the toolbar background shows through between the components.
    setOpaque(false);
    if (components != null) {
      for (JComponent component : components) {
        // Centre Y alignment puts components of different heights on one middle line when they sit
        // in a row.
        component.setAlignmentY(CENTER_ALIGNMENT);
        add(component);
      }
    }
  }
}
