/*
 * Tests the extended modifier mask of a key event against the Shift, Ctrl, Alt, Alt Graph and Meta
 * bits; mouse button bits in the mask are ignored.
 */
package ro.dalvetec.ui;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

/**
 * Key event helpers.
 */
public class KeyEventUtil {

  /**
   * Utility class.
   */
  private KeyEventUtil() {
  }

  /**
   * @param e A key event.
   * @return <code>true</code> if Shift, Ctrl, Alt, Alt Graph or Meta was held down.
   */
  public static boolean hasModifiers(KeyEvent e) {
    return (e.getModifiersEx() & (InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK
        | InputEvent.ALT_GRAPH_DOWN_MASK | InputEvent.META_DOWN_MASK)) != 0;
  }
}
