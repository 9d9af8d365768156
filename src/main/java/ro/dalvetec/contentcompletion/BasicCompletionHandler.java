/*
 * Decides what a pressed key means to the completion list. By default space completes, Enter
 * accepts and Escape cancels, following the AWT key codes. Each of these roles only applies when
 * its constructor flag is on. Subclasses can change which keys count by overriding the is*Key
 * methods.
 */
package ro.dalvetec.contentcompletion;

import ro.dalvetec.contentcompletion.editor.CCTextComponent;
import ro.dalvetec.contentcompletion.editor.CompletionHandler;

/**
 * The key handling of a content completion editor; subclasses tell which keys do what.
 */
public class BasicCompletionHandler implements CompletionHandler {

  /** The editor. */
  private final CCTextComponent editor;
  /** <code>true</code> to complete on the complete key. */
  private final boolean completeOnKey;
  /** <code>true</code> to accept on the accept key. */
  private final boolean acceptOnKey;
  /** <code>true</code> to cancel on the cancel key. */
  private final boolean cancelOnKey;

  /**
   * Constructor.
   *
   * @param editor The editor.
   * @param completeOnKey <code>true</code> to complete on the complete key.
   * @param acceptOnKey <code>true</code> to accept on the accept key.
   * @param cancelOnKey <code>true</code> to cancel on the cancel key.
   */
  public BasicCompletionHandler(CCTextComponent editor, boolean completeOnKey, boolean acceptOnKey, boolean cancelOnKey) {
    this.editor = editor;
    this.completeOnKey = completeOnKey;
    this.acceptOnKey = acceptOnKey;
    this.cancelOnKey = cancelOnKey;
  }

  /**
   * @return The editor.
   */
  public CCTextComponent getEditor() {
    return editor;
  }

  /**
   * @param keyCode A key code.
   * @return What the key does: "complete", "accept", "cancel", "skip", or <code>null</code>.
   */
  public String getKeyRole(int keyCode) {
    // The checks run in a fixed order: complete, then accept, then cancel, then skip. If an
    // override lets one key match more than one role, the first enabled role wins.
    if (completeOnKey && isCompleteKey(keyCode)) {
      return "complete";
    }
    if (acceptOnKey && isAcceptKey(keyCode)) {
      return "accept";
    }
    if (cancelOnKey && isCancelKey(keyCode)) {
      return "cancel";
    }
    // Skip has no flag and is false by default. For example, pressing space with completeOnKey off
    // returns null here.
    return isSkipKey(keyCode) ? "skip" : null;
  }

  /**
   * @param keyCode A key code.
   * @return <code>true</code> if the key is passed over.
   */
  protected boolean isSkipKey(int keyCode) {
    return false;
  }

  /**
   * @param keyCode A key code.
   * @return <code>true</code> if the key closes the proposals.
   */
  protected boolean isCancelKey(int keyCode) {
    // This is protected and can be overridden, but it is only consulted when cancelOnKey is true.
    return keyCode == java.awt.event.KeyEvent.VK_ESCAPE;
  }

  @Override
  public boolean isAcceptKey(int keyCode) {
    return keyCode == java.awt.event.KeyEvent.VK_ENTER;
  }

  /**
   * @param keyCode A key code.
   * @return <code>true</code> if the key asks for the proposals.
   */
  protected boolean isCompleteKey(int keyCode) {
    return keyCode == java.awt.event.KeyEvent.VK_SPACE;
  }
}
