package com.valtevik.editor.editors;

import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorPart;

/**
 * A multi-page editor part of the plugin that wraps a base text editor.
 */
public interface OxygenEditorPart extends IEditorPart, IOxygenBaseEditor {

  /**
   * @return The global (retargetable) actions of the editor, by action id.
   */
  Map<String, IAction> getGlobalActionsMap();

  /**
   * @return The id of the active page (for example "Text").
   */
  String getActivePageID();
}
