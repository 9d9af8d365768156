/*
 * A MenuManager with the identifier "#PopupMenu", used for context menus.
 */
package com.valtevik.editor.swtutil;

import org.eclipse.jface.action.MenuManager;

/**
 * The manager of a context (popup) menu.
 */
public class ContextMenuManager extends MenuManager {

  /**
   * Constructor.
   */
  public ContextMenuManager() {
    super("#PopupMenu");
  }
}
