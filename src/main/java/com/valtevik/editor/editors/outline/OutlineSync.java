/*
 * Moves the editor selection to the text of an outline item and optionally focuses the editor. It
 * is a static helper and cannot be instantiated.
 */
package com.valtevik.editor.editors.outline;

import com.valtevik.editor.editors.OxygenBaseEditor;

import ro.dalvetec.outline.item.TokenItem;

/**
 * Keeps the editor selection and the outline selection in step.
 */
public class OutlineSync {

  /**
   * Private constructor.
   */
  private OutlineSync() {
  }

  /**
   * Selects the text of an outline item in the editor.
   *
   * @param editor The editor.
   * @param item The item.
   * @param focus <code>true</code> to give the focus to the editor.
   */
  public static void selectItem(OxygenBaseEditor editor, TokenItem item, boolean focus) {
    if (editor != null && item != null) {
      // The length is end minus start: an item spanning offsets 12 to 30 selects 18 characters
      // starting at 12. A null editor or item does nothing.
      editor.selectAndReveal(item.getStartOffset(), item.getEndOffset() - item.getStartOffset());
      if (focus) {
        editor.setFocus();
      }
    }
  }
}
