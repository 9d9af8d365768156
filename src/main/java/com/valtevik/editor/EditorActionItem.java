package com.valtevik.editor;

/**
 * An item of an editor toolbar (an action or a contribution shown in the toolbar).
 */
public interface EditorActionItem {

  /**
   * @return The id of the item.
   */
  String getId();
}
