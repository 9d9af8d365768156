/*
 * Wraps a TextPage for the plugin text page interfaces. The document, editability and the plugin
 * editor wrapper all go through the page and its parent editor. Focus and compound undo reach the
 * text component or text area only when the page is a TextEditorPage, and are ignored otherwise.
 * The actions provider is only stored and handed back.
 */
package ro.dalvetec.exml.workspace.textpage;

import ro.dalvetec.document.SyntaxDocumentBase;
import ro.dalvetec.exml.editor.pagetext.TextEditorPage;
import ro.dalvetec.exml.editor.pagetext.TextPage;
import ro.dalvetec.exml.workspace.api.editor.ReadOnlyReason;
import ro.dalvetec.exml.workspace.api.editor.WSEditor;
import ro.dalvetec.exml.workspace.api.editor.page.text.actions.TextActionsProvider;
import ro.dalvetec.exml.workspace.impl.editor.WSEditorAdapter;

/**
 * The base of the text pages given to plugins: the page of the editor and its actions.
 */
public abstract class TextPageBase {

  /**
   * The page of the editor.
   */
  protected final TextPage editor;

  /**
   * The actions of the page.
   */
  protected final TextActionsProvider actionsProvider;

  /**
   * @param editor The page of the editor.
   * @param actionsProvider The actions of the page.
   */
  protected TextPageBase(TextPage editor, TextActionsProvider actionsProvider) {
    this.editor = editor;
    this.actionsProvider = actionsProvider;
  }

  /**
   * @return The document of the page.
   */
  public SyntaxDocumentBase getDocument() {
    return editor.getDocument();
  }

  /**
   * @return The actions of the page.
   */
  public TextActionsProvider getActionsProvider() {
    return actionsProvider;
  }

  /**
   * @param reason Why the page becomes read-only.
   */
  public void setReadOnly(ReadOnlyReason reason) {
    // The reason is not kept; the page becomes read-only through setEditable(false), so
    // setEditable(true) undoes it.
    setEditable(false);
  }

  /**
   * @param message Why the page becomes read-only.
   */
  public void setReadOnly(String message) {
    // The message is neither shown nor kept; this does the same as the other overload.
    setEditable(false);
  }

  /**
   * @param editable <code>true</code> if the content can be changed.
   */
  public void setEditable(boolean editable) {
    // Editability is set on the parent editor, not on the page itself.
    editor.getParentEditor().setEditable(editable);
  }

  /**
   * @return <code>true</code> if the content can be changed.
   */
  public boolean isEditable() {
    return editor.getParentEditor().isEditable();
  }

  /**
   * @return The editor that holds the page.
   */
  public WSEditor getParentEditor() {
    // Each call builds a new adapter, with the parent editor as both editor and pages holder and
    // no scenario invoker.
    return new WSEditorAdapter(editor.getParentEditor(), editor.getParentEditor(), null);
  }

  /**
   * Gives the focus to the page.
   */
  public void requestFocus() {
    // A page that is not a TextEditorPage ignores the request, and hasFocus reports false for it.
    if (editor instanceof TextEditorPage) {
      ((TextEditorPage) editor).getTextComponent().requestFocusInWindow();
    }
  }

  /**
   * @return <code>true</code> if the page has the focus.
   */
  public boolean hasFocus() {
    return editor instanceof TextEditorPage && ((TextEditorPage) editor).getTextComponent().hasFocus();
  }

  /**
   * Starts an edit that undoes as one step.
   */
  public void beginCompoundUndoableEdit() {
    // Begin and end apply the same test, so a page without a text area ignores both calls of a
    // pair.
    if (editor instanceof TextEditorPage && ((TextEditorPage) editor).getTextArea() != null) {
      ((TextEditorPage) editor).getTextArea().beginCompoundUndoableEdit();
    }
  }

  /**
   * Ends the edit started by {@link #beginCompoundUndoableEdit()}.
   */
  public void endCompoundUndoableEdit() {
    if (editor instanceof TextEditorPage && ((TextEditorPage) editor).getTextArea() != null) {
      ((TextEditorPage) editor).getTextArea().endCompoundUndoableEdit();
    }
  }
}
