/*
 * Defines the contents an outline page shows for an editor: subclasses build the controls, expose
 * the top control and rebuild from the editor text on refresh. The editor and the optional sibling
 * provider are fixed at construction. dispose does nothing unless overridden.
 */
package com.valtevik.editor.editors.outline;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import com.valtevik.editor.editors.OxygenBaseEditor;

import ro.dalvetec.outline.SiblingProvider;

/**
 * The content of an outline page, built on an editor.
 */
public abstract class OutlineContent {

  /**
   * The editor.
   */
  protected final OxygenBaseEditor editor;

  /**
   * The host of the editor page, may be <code>null</code>.
   */
  protected final SiblingProvider siblingProvider;

  /**
   * Constructor.
   *
   * @param editor The editor.
   * @param siblingProvider The host of the editor page, may be <code>null</code>.
   */
  public OutlineContent(OxygenBaseEditor editor, SiblingProvider siblingProvider) {
    this.editor = editor;
    this.siblingProvider = siblingProvider;
  }

  /**
   * Creates the controls.
   *
   * @param parent The parent.
   */
  public abstract void createControl(Composite parent);

  /**
   * @return The top control.
   */
  public abstract Control getControl();

  /**
   * Rebuilds the content from the editor text.
   */
  public abstract void refresh();

  /**
   * Releases the resources.
   */
  public void dispose() {
    // Nothing by default.
  }
}
