package ro.dalvetec.exml.editor.comment;

import java.util.List;

/**
 * Methods implemented by the Markdown comments editor.
 */
public interface CommentHost {

  /**
   * Start offset of the selection.
   */
  int getSelectionStart();

  int getSelectionEnd();

  /**
   * The text of the edited document.
   */
  String getText();

  /**
   * Get the thread anchor at the given offset.
   */
  ThreadAnchor getThreadAt(int offset);

  /**
   * Show the given threads.
   */
  void showThreads(List<CommentThread> threads);

  /**
   * Shows the dialog that adds a comment and returns the text entered.
   */
  String askForComment(String author);

  /**
   * Whether the comments editor is enabled.
   */
  boolean isEnabled();

  /**
   * Shows the reply dialog for {@code thread} and returns the text entered.
   */
  String askForReply(CommentThread thread);

  /**
   * Marks the edited document as modified.
   */
  void markModified();

  /**
   * Records the change in the undo history of the editor.
   */
  void postEdit(CommentChange change);
}
