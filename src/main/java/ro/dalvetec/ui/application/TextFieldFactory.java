/*
 * Builds single-line text fields; a borderless, read-only field with no background colour looks
 * like a label but still lets its text be selected and copied.
 */
package ro.dalvetec.ui.application;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Makes the text fields of the application, among them the read-only fields that show a text
 * like a label while letting it be selected and copied.
 */
public final class TextFieldFactory {

  private TextFieldFactory() {
  }

  /**
   * @param text The text.
   * @param background The background, <code>null</code> for the default one.
   * @param editable <code>true</code> if the text may be changed.
   * @param borderless <code>true</code> for a field with no border (shown like a label).
   * @return The field.
   */
  public static JTextComponent createTextComponent(String text, Color background, boolean editable,
      boolean borderless) {
    JTextField field = new JTextField(text);
    // A field that is not editable still allows selection and copying; only changes are blocked.
    field.setEditable(editable);
    if (background != null) {
      field.setBackground(background);
    }
    if (borderless) {
      // With an empty border and no opacity, the field shows its parent's background, so a
      // background passed together with borderless true is set but not painted.
      field.setBorder(BorderFactory.createEmptyBorder());
      field.setOpaque(false);
    }
    return field;
  }
}
