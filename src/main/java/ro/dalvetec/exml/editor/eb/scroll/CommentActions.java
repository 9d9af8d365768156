package ro.dalvetec.exml.editor.eb.scroll;

import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.ecss.component.ui.panels.preview.comments.CommentDialogs;
import ro.dalvetec.ecss.component.ui.panels.preview.comments.CommentWindow;
import ro.dalvetec.exml.editor.comment.Comment;
import ro.dalvetec.exml.editor.comment.CommentManager;
import ro.dalvetec.exml.editor.comment.CommentThread;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.ui.reply.ReplyCommentDialog;

/**
 * Helpers for showing, editing and replying to comments.
 */
class CommentActions {

  /** Bundle used for action labels. */
  private static final Translator translator = I18nManager.getTranslator();

  private CommentActions() {
  }

  /**
   * Picks the action key for a comment.
   *
   * @param manager manager the comment was loaded from
   * @param c comment to inspect
   * @return {@code Edit_Comment} when the comment can be edited,
   *         {@code Show_comment} otherwise
   */
  static String getCommentActionKey(CommentManager manager, Comment c) {
    return manager.canEditComment(c) ? "Edit_Comment" : "Show_comment";
  }

  /**
   * Shows the comment dialog for the comment. The dialog mode depends on
   * whether the comment can be edited and whether it already has a reply.
   * Depending on the dialog result, the comment is edited or a reply is
   * added to its thread.
   *
   * @param manager manager holding the thread
   * @param c target comment
   * @return the newly added reply comment, or {@code null} when no reply
   *         was added or the thread is unknown
   */
  static Comment addReply(CommentManager manager, Comment c) {
    // The comment is resolved before its thread is looked up. If either the resolved comment or
    // its thread is missing, the method returns null without showing any dialog.
    Comment resolved = manager.getResolvedComment(c);
    CommentThread thread = resolved != null ? manager.findThread(resolved) : null;
    if (thread == null) {
      return null;
    }

    // Comments that cannot be edited are only shown. An editable comment opens in edit mode unless
    // another comment already replies to it, in which case the dialog shows it and offers a reply.
    CommentWindow.Action action = CommentWindow.Action.SHOW;
    if (manager.canEditComment(resolved)) {
      action = hasChildReply(thread, resolved)
          ? CommentWindow.Action.SHOW_AND_ADD_REPLY
          : CommentWindow.Action.EDIT;
    }
    String formatted = CommentDialogs.getInstance().showCommentDialog(
        action, resolved.getText(), resolved.getAuthor(), false);
    if (formatted != null) {
      // The reply marker is checked before the edit branch, so it is never stored as comment text.
      if ("oxy_add_reply_result".equals(formatted)) {
        return createReply(manager, thread);
      }
      // Text returned from the show modes is discarded; only the edit mode writes the result back
      // to the comment.
      if (action == CommentWindow.Action.EDIT) {
        manager.editComment(resolved, formatted);
      }
    }
    return null;
  }

  /**
   * Obtains the reply text for the thread and adds it as a reply by the
   * current author.
   *
   * @param manager manager holding the thread
   * @param thread target thread
   * @return the newly added reply comment, or {@code null} when replying is
   *         not possible or the text is empty
   */
  static Comment createReply(CommentManager manager, CommentThread thread) {
    if (!manager.canReply(thread)) {
      return null;
    }
    // The whole thread from its root is shown when the manager knows it, otherwise only the
    // given thread.
    CommentThread fullThread = manager.findThread(thread.getRoot());
    String replyText = askForReply(fullThread != null
        ? fullThread
        : thread);
    // Null or whitespace-only text adds no reply, and null is returned.
    if (replyText == null || replyText.trim().isEmpty()) {
      return null;
    }
    return manager.addReply(thread, CommentManager.currentAuthor(), replyText);
  }

  /**
   * Shows the comments of a thread in the {@link MarkdownReplyDialog} and asks for a reply.
   *
   * @param thread thread to process
   * @return the reply text entered
   */
  static String askForReply(CommentThread thread) {
    return MarkdownReplyDialog.getInstance().askForReply(toCommentEntries(thread));
  }

  /**
   * @param thread thread root plus replies
   * @return entries for the reply dialog
   */
  static List<ReplyCommentDialog.ReplyEntry> toCommentEntries(CommentThread thread) {
    List<ReplyCommentDialog.ReplyEntry> entries = new ArrayList<>();
    for (Comment comment : thread.getComments()) {
      String author = comment.getAuthor();
      // A null or blank author is shown with the translated "Unknown" label.
      if (author == null || author.trim().isEmpty()) {
        author = translator.getString("Unknown");
      }
      // The level is flat: the root is 0 and every other comment is 1, however deeply it is
      // nested. The root is matched by identity, not equality.
      entries.add(new ReplyCommentDialog.ReplyEntry(
          author, comment.getText(),
          comment == thread.getRoot() ? 0 : 1));
    }
    return entries;
  }

  /**
   * @param thread thread to inspect
   * @param c candidate parent comment
   * @return {@code true} when a comment of the thread has the id of the
   *         given comment as parent id
   */
  private static boolean hasChildReply(CommentThread thread, Comment c) {
    // A comment without an id cannot be anyone's parent.
    String id = c.getId();
    if (id == null) {
      return false;
    }
    for (Comment other : thread.getComments()) {
      if (id.equals(other.getParentId())) {
        return true;
      }
    }
    return false;
  }
}
