/*
 * Stand-in for the text engine's additional dockable viewer (kind 2): an empty panel view of a
 * text editor.
 */
package ro.dalvetec.exml.editor.text;

import javax.swing.JComponent;
import javax.swing.JPanel;

import ro.dalvetec.exml.editor.DockableViewer;
import ro.dalvetec.exml.editor.TextEditor;

/**
 * An additional view of a text editor.
 */
public class AdditionalDockableViewer implements DockableViewer {

  /** The editor. */
  private final TextEditor editor;
  /** The view component. */
  private final JPanel component = new JPanel();

  /**
   * @param editor The editor.
   */
  public AdditionalDockableViewer(TextEditor editor) {
    this.editor = editor;
  }

  @Override public int getViewId() { return 0; }
  @Override public void init() { }
  @Override public void visibilityChanged(boolean visible) { }
  @Override public JComponent getViewComponent() { return component; }
  @Override public void focusView() { editor.requestFocusInWindow(); }
}
