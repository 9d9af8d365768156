/*
 * Creates the add comment and manage reviews actions of a Markdown page on first request and
 * reuses them afterwards. The enabled state of the comment action is worked out again on every
 * request from the page and the editor, so a caller must ask again to refresh it. Both actions get
 * the "Markdown" category.
 */
package ro.dalvetec.exml.editor.markdown.scroll.toolbar;

import java.awt.event.ActionEvent;

import ro.dalvetec.exml.editor.EditorBase;
import ro.dalvetec.exml.editor.eb.scroll.MarkdownEditorPage;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.ui.Icons;
import ro.dalvetec.ui.application.action.ActionItem2;

/**
 * The Markdown toolbar and menu actions of a Markdown page: add a comment, manage the reviews.
 */
public class MarkdownToolbarHelper {

  /** Translator for messages. */
  private static final Translator messages = I18nManager.getTranslator();

  /** The editor of the page. */
  private final EditorBase editor;
  /** The page. */
  private final MarkdownEditorPage page;
  /** The add comment action, created on first use. */
  private ActionItem2 commentAction;
  /** The manage reviews action, created on first use. */
  private ActionItem2 reviewAction;

  /**
   * @param editor The editor of the page.
   * @param page The page.
   */
  public MarkdownToolbarHelper(EditorBase editor, MarkdownEditorPage page) {
    this.editor = editor;
    this.page = page;
  }

  /**
   * @return The action that adds a comment on the selection.
   */
  public ActionItem2 getCommentMenuAction() {
    // Created once and reused, so every caller shares the same action.
    if (commentAction == null) {
      commentAction = new ActionItem2(messages.getString("Add_Comment") + "...",
          Icons.getIcon("/images/AddComment16.png"), "Add_Comment") {
        @Override
        protected void exe(ActionEvent e) {
          // Running the action only passes the request to the page.
          page.addComment();
        }
      };
      commentAction.setCategory("Markdown");
    }
    // Worked out on every call, not only at creation: the action is disabled when the editor is
    // not editable or the page offers no commenting.
    commentAction.setEnabled(page.isCommentingAvailable() && editor.isEditable());
    return commentAction;
  }

  /**
   * @return The action that shows the review view.
   */
  public ActionItem2 getReviewMenuAction() {
    if (reviewAction == null) {
      // The page builds this action; only its category is set here, and its enabled state is left
      // to the page.
      reviewAction = page.createManageReviewsAction();
      reviewAction.setCategory("Markdown");
    }
    return reviewAction;
  }
}
