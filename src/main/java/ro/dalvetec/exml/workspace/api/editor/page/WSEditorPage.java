package ro.dalvetec.exml.workspace.api.editor.page;

import ro.dalvetec.exml.workspace.api.editor.ReadOnlyReason;
import ro.dalvetec.exml.workspace.api.editor.WSEditor;

/**
 * A page of an editor, as plugins see it.
 */
public interface WSEditorPage {

  /**
   * @param reason Why the page becomes read-only.
   */
  void setReadOnly(ReadOnlyReason reason);

  /**
   * @param message Why the page becomes read-only.
   */
  void setReadOnly(String message);

  /**
   * @param editable <code>true</code> if the content can be changed.
   */
  void setEditable(boolean editable);

  /**
   * @return <code>true</code> if the content can be changed.
   */
  boolean isEditable();

  /**
   * @return The editor that holds the page.
   */
  WSEditor getParentEditor();

  /**
   * Gives the focus to the page.
   */
  void requestFocus();

  /**
   * @return <code>true</code> if the page has the focus.
   */
  boolean hasFocus();
}
