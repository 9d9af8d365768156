package ro.dalvetec.document;

import javax.swing.text.JTextComponent;

/**
 * Holds a text component.
 */
public interface TextComponentHolder {

  /**
   * @return The text component.
   */
  JTextComponent getTextComponent();
}
