/*
 * A static factory that cannot be instantiated. Its method builds a read-only JTextArea that wraps
 * at word boundaries and takes the label font and color of the current look and feel.
 */
package ro.dalvetec.exml.workspace.api.standalone.ui;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Makes the user interface components of the workspace look alike.
 */
public class OxygenUIComponentsFactory {

  /**
   * Private constructor.
   */
  private OxygenUIComponentsFactory() {
  }

  /**
   * @param text The text.
   * @param selectable <code>true</code> to let the user select the text.
   *
   * @return A label that wraps its text on several lines.
   */
  public static JComponent createMultilineLabel(String text, boolean selectable) {
    JTextArea area = new JTextArea(text);
    area.setLineWrap(true);
    area.setWrapStyleWord(true);
    area.setEditable(false);
    // Focusable only when selectable, so the user can select and copy text only in that case.
    // Editing stays off either way.
    area.setFocusable(selectable);
    // Transparent and borderless, so the text area blends into its panel like a label.
    area.setOpaque(false);
    area.setBorder(null);
    area.setFont(UIManager.getFont("Label.font"));
    area.setForeground(UIManager.getColor("Label.foreground"));
    return area;
  }
}
