package ro.dalvetec.exml.workspace.textpage;

import ro.dalvetec.document.SyntaxDocumentBase;
import ro.dalvetec.exml.editor.pagetext.TextEditorPage;
import ro.dalvetec.exml.editor.pagetext.TextPage;
import ro.dalvetec.exml.workspace.api.editor.page.text.actions.TextActionsProvider;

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
   * Starts an edit that undoes as one step.
   */
  public void beginCompoundUndoableEdit() {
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
