package com.valtevik.editor.view;

import org.eclipse.swt.widgets.Control;

/**
 * The content of a view: its top control.
 */
public interface ViewContent {

  /**
   * @return The top control.
   */
  Control getControl();

  /**
   * Gives the focus to the content.
   */
  void setFocus();
}
