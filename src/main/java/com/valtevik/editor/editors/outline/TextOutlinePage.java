/*
 * Adapts an outline content to a workbench page. The content is created and built only in
 * createControl, so until then getControl returns null and refresh and setFocus do nothing.
 * dispose releases the content and then the page. Subclasses choose the content through
 * createContent and can prepare state in initialize.
 */
package com.valtevik.editor.editors.outline;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.Page;

import com.valtevik.editor.editors.OxygenBaseEditor;

import ro.dalvetec.outline.SiblingProvider;

/**
 * The outline page of the text page of an editor.
 */
public abstract class TextOutlinePage extends Page {

  /** The editor. */
  protected final OxygenBaseEditor editor;
  /** The host of the editor page, may be <code>null</code>. */
  protected final SiblingProvider siblingProvider;
  /** <code>true</code> to follow the caret. */
  protected final boolean syncWithCaret;
  /** The content. */
  private OutlineContent content;

  /**
   * Constructor.
   *
   * @param editor The editor.
   * @param siblingProvider The host of the editor page, may be <code>null</code>.
   * @param syncWithCaret <code>true</code> to follow the caret.
   */
  public TextOutlinePage(OxygenBaseEditor editor, SiblingProvider siblingProvider, boolean syncWithCaret) {
    this.editor = editor;
    this.siblingProvider = siblingProvider;
    this.syncWithCaret = syncWithCaret;
    // Runs inside the constructor, after the three fields are set. An override therefore sees them
    // but not its own subclass's field initializers, which have not run yet.
    initialize();
  }

  /**
   * Prepares the page before its controls exist.
   */
  protected void initialize() {
    // Nothing by default.
  }

  /**
   * @return The content of the page.
   */
  protected abstract OutlineContent createContent(OxygenBaseEditor textEditor, SiblingProvider siblingProvider);

  @Override
  public void createControl(Composite parent) {
    // A new content is created on every call, and the page keeps only the latest one.
    content = createContent(editor, siblingProvider);
    content.createControl(parent);
  }

  @Override
  public Control getControl() {
    return content != null ? content.getControl() : null;
  }

  @Override
  public void setFocus() {
    // Calls getControl again inside the check, so a null control before createControl is skipped.
    if (getControl() != null) {
      getControl().setFocus();
    }
  }

  /**
   * Rebuilds the outline.
   */
  public void refresh() {
    if (content != null) {
      content.refresh();
    }
  }

  @Override
  public void dispose() {
    if (content != null) {
      content.dispose();
    }
    super.dispose();
  }
}
