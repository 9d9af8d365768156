/*
 * Base for document listeners that a caller can mute. While the inhibited flag is set, the
 * pre-change callback is skipped here, and the dispatcher that delivers changes skips
 * documentChanged, so subclasses see neither half of a muted edit.
 */
package com.valtevik.editor.document;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

/**
 * Document listener that can be told to ignore changes for a while (for example while the editor
 * rewrites the whole document). While inhibited, beforeDocumentChanged is not called and the
 * editor that dispatches the changes does not call documentChanged.
 */
public abstract class InhibitableDocumentListener implements IDocumentListener {

  /**
   * <code>true</code> while changes are ignored.
   */
  private boolean inhibited;

  /**
   * @param inhibited <code>true</code> to ignore the changes from now on.
   */
  public void setInhibited(boolean inhibited) {
    this.inhibited = inhibited;
  }

  /**
   * @return <code>true</code> while changes are ignored.
   */
  public boolean isInhibited() {
    return inhibited;
  }

  @Override
  public final void documentAboutToBeChanged(DocumentEvent event) {
    // documentAboutToBeChanged is final so this check cannot be bypassed; subclasses override
    // beforeDocumentChanged instead.
    if (!inhibited) {
      beforeDocumentChanged(event);
    }
  }

  /**
   * Called before a change, unless inhibited.
   *
   * @param event The change.
   */
  protected void beforeDocumentChanged(DocumentEvent event) {
    // Nothing by default.
  }
}
