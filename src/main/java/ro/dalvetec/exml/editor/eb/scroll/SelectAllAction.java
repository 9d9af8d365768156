package ro.dalvetec.exml.editor.eb.scroll;

import java.awt.event.ActionEvent;

import ro.dalvetec.ecss.component.ui.actions.editing.EditorAction;
import ro.dalvetec.ui.application.action.ApplicationAction;

/**
 * Select all text action for the multiple views of <b>Markdown</b> panel.
 */
public class SelectAllAction extends ApplicationAction {
  /** Editor owner. */
  private MarkdownEditorPage editor;

  /**
   * Constructor.
   * @param editor The Markdown editor this action is constructed for
   */
  public SelectAllAction(MarkdownEditorPage editor) {
    super(translator, "Select_all", null, null, "Edit", false); 
    this.editor= editor;
  }

  @Override
  protected void exe(ActionEvent e) {
    PreviewHelper sourceHelper= editor.getSourceHelper();
    // When the preview is shown and the helper is active, the event goes to the view of every
    // shown topic. Otherwise it goes to the editor's select all action.
    if(editor.isPreviewShown() && sourceHelper != null && sourceHelper.isPreviewAvailable()) {
      for(TopicFormat topic : sourceHelper.getPreviewSettings().getFormats()) {
        if(sourceHelper.hasFocus(topic)) {
          EditorAction editorKit= sourceHelper.getSelectAllAction(topic);
          if(editorKit != null) {
            editorKit.actionPerformed(e);
          }
        }
      }
    }
    else {
      editor.getSelectAllAction().actionPerformed(e);
    }
  }
}
