/*
 * Stand-in for the syntax editor engine (kind 2): a key handler bound to one completion text
 * component; subclasses handle the events in handleKeyEvent.
 */
package ro.dalvetec.contentcompletion.editor;

import java.awt.event.KeyEvent;

/**
 * The key handler of a text component.
 */
public abstract class TextComponentKeyHandler implements KeyHandler {

  /** The text component. */
  protected final CCTextComponent textComponent;

  /**
   * @param textComponent The text component.
   */
  public TextComponentKeyHandler(CCTextComponent textComponent) {
    this.textComponent = textComponent;
  }

  @Override
  public int processKeyEvent(KeyEvent e) {
    return handleKeyEvent(e);
  }

  /**
   * Handles a key event; events that are not consumed must be passed to the component.
   *
   * @param e The event.
   * @return A status code.
   */
  protected abstract int handleKeyEvent(KeyEvent e);
}
