package ro.dalvetec.exml.editor.comment;

import java.util.List;

/**
 * Methods implemented by the Markdown comments editor.
 */
public interface CommentHost {

  /**
   * Offset of the current caret.
   */
  int getCaretOffset();

  int getCommentCount();

  /**
   * The author of new comments and replies.
   */
  String getAuthor();

  /**
   * Get the thread anchor at the given offset.
   */
  ThreadAnchor getThreadAt(int offset);

  /**
   * Show the given threads.
   */
  void showThreads(List<CommentThread> threads);

  /**
   * get Formatted Text
   */
  String getFormattedText(String text);

  /**
   * Whether the comments editor is enabled.
   */
  boolean isEnabled();

  /**
   * Get the HTML representation of {@code thread}
   */
  String getThreadHtml(CommentThread thread);

  /**
   * Update Comment
   */
  void refresh();

  /**
   * Adds listener to component
   */
  void addListener(CommentDialogListener listener);
}
