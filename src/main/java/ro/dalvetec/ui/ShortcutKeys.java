package ro.dalvetec.ui;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * A collection of Shortcut KeyStrokes that may be consistently used throughout the code.
 */
public interface ShortcutKeys {
  /**
   * The <b>F2</b> key stroke.
   */
  public static final KeyStroke F2Key = KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0);
}
