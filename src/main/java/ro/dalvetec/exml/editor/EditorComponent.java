/*
 * Base for editor panels placed in layout views; subclasses must react to setEditorActive as their
 * view gains and loses use.
 */
package ro.dalvetec.exml.editor;

import javax.swing.JPanel;

/**
 * An editor shown in a view of the layout. It works only while it is active.
 */
public abstract class EditorComponent extends JPanel {
  private static final long serialVersionUID = 1L;

  /**
   * @param active <code>true</code> when the view of the editor shows and is in use.
   */
  public abstract void setEditorActive(boolean active);
}
