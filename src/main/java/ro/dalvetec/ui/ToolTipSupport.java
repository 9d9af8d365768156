/*
 * Sets one tool tip text on a component and on each of its direct Swing children, optionally
 * adding a shortcut in parentheses.
 */
package ro.dalvetec.ui;

import javax.swing.JComponent;

/**
 * Sets the tool tips of components.
 */
public final class ToolTipSupport {

  /**
   * No instances.
   */
  private ToolTipSupport() {
  }

  /**
   * Sets the tool tip of a component and of the components it holds.
   *
   * @param component The component.
   * @param text The tool tip text, empty or <code>null</code> for none.
   * @param shortcut A shortcut shown after the text, may be <code>null</code>.
   */
  public static void setToolTip(JComponent component, String text, String shortcut) {
    // For example, "Find" with "Ctrl+F" gives "Find (Ctrl+F)", and "Find" with null gives "Find".
    // Null or empty text gives null whatever the shortcut is, which removes the tool tip.
    String tip = text == null || text.isEmpty() ? null : shortcut != null ? text + " (" + shortcut + ")" : text;
    component.setToolTipText(tip);
    // Only direct children get the tip; components nested deeper and non-Swing children keep their
    // own.
    for (int i = 0; i < component.getComponentCount(); i++) {
      if (component.getComponent(i) instanceof JComponent) {
        ((JComponent) component.getComponent(i)).setToolTipText(tip);
      }
    }
  }
}
