package ro.dalvetec.exml.editor.eb.scroll;

import java.awt.event.ActionEvent;

import ro.dalvetec.ecss.component.ui.actions.editing.EditorAction;
import ro.dalvetec.ui.Icons;
import ro.dalvetec.ui.application.action.ApplicationAction;

/**
 * Copy action of a {@link MarkdownEditorPage}.
 *
 * <p>When the preview is shown and available, the copy actions of the
 * focused preview formats are invoked. Otherwise the page's own action is
 * invoked.
 */
public class CopyAction extends ApplicationAction {
  /** The page that owns this action. */
  private MarkdownEditorPage provider;

  /**
   * Constructs a CopyAction instance.
   * @param provider the page that owns this action.
   */
  public CopyAction(MarkdownEditorPage provider) {
    super(translator, "Edit_Copy", Icons.getIcon("/images/Copy24.png"), Icons.getIcon("/images/Copy16.png"), "Edit", false);
    this.provider = provider;
  }

  /**
   * Invoked when an action occurs.  Delegates to the preview's copy actions when
   * the preview is active, otherwise to the page's action.
   * @param e the action event.
   */
  @Override
  protected void exe(ActionEvent e) {
    PreviewHelper helper = provider.getSourceHelper();
    // The preview path needs all three conditions: preview shown, helper present and preview
    // available.
    if (provider.isPreviewShown() && helper != null && helper.isPreviewAvailable()) {
      // Every focused format gets its copy action invoked; formats without a copy action are
      // skipped.
      for (TopicFormat type : helper.getPreviewSettings().getFormats()) {
        if (helper.hasFocus(type)) {
          EditorAction action = helper.getCopyAction(type);
          if (action != null) {
            action.actionPerformed(e);
          }
        }
      }
    } else {
      provider.getCopyAction().actionPerformed(e);
    }
  }
}
