/*
 * Pairs an editor input with an editor id so that a reported problem can reopen the editor it came
 * from; both values are set once and only read afterward.
 */
package com.valtevik.editor.util;

import org.eclipse.ui.IEditorInput;

/**
 * The editor a problem was found in: its input and id, so that the problem can open it.
 */
public class EditorErrorInfo {

  /** The editor input. */
  private final IEditorInput editorInput;
  /** The editor id. */
  private final String editorID;

  /**
   * Constructor.
   *
   * @param editorInput The editor input.
   * @param editorID The editor id.
   */
  public EditorErrorInfo(IEditorInput editorInput, String editorID) {
    // Either value may be null; nothing here checks them.
    this.editorInput = editorInput;
    this.editorID = editorID;
  }

  /**
   * @return The editor input.
   */
  public IEditorInput getEditorInput() {
    return editorInput;
  }

  /**
   * @return The editor id.
   */
  public String getEditorID() {
    return editorID;
  }
}
