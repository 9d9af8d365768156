/*
 * Builds a tooltip for a component from the look and feel's tooltip colours. The border is a line
 * border when a border colour is defined, plus padding of 2 pixels above and below and 4 at the
 * sides.
 */
package ro.dalvetec.ui.tooltip;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.UIManager;

import ro.dalvetec.ui.application.BorderUtil;

/**
 * Creates the tooltips of the application components: the tooltip colours and font of the look
 * and feel, with a padding around the text.
 */
public class ToolTipFactory {

  /**
   * Private constructor.
   */
  private ToolTipFactory() {
    // Static access only.
  }

  /**
   * Creates the tooltip of a component.
   *
   * @param component The component the tooltip is for.
   * @return The tooltip.
   */
  public static JToolTip createToolTip(JComponent component) {
    JToolTip tip = new JToolTip();
    tip.setComponent(component);
    java.awt.Color bg = UIManager.getColor("ToolTip.background");
    java.awt.Color fg = UIManager.getColor("ToolTip.foreground");
    // UIManager returns null for a key it lacks; the tooltip then keeps its default colours.
    if (bg != null) {
      tip.setBackground(bg);
    }
    if (fg != null) {
      tip.setForeground(fg);
    }
    java.awt.Color border = UIManager.getColor("ToolTip.borderColor");
    // Without ToolTip.borderColor, the outer border comes from BorderUtil.createBorder instead of
    // a line border.
    tip.setBorder(BorderUtil.createCompoundBorder(
        border != null ? BorderUtil.createLineBorder(border) : BorderUtil.createBorder(),
        BorderUtil.createEmptyBorder(2, 4, 2, 4)));
    return tip;
  }
}
