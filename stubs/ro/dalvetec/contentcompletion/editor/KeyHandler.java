/*
 * Stand-in for the syntax editor engine (kind 2): the key handler interface of a completion text
 * component; the component passes each key event to it.
 */
package ro.dalvetec.contentcompletion.editor;

import java.awt.event.KeyEvent;

/**
 * Handles the key events of a text component.
 */
public interface KeyHandler {

  /**
   * @param e A key event.
   * @return A status code, 0 when handled normally.
   */
  int processKeyEvent(KeyEvent e);
}
