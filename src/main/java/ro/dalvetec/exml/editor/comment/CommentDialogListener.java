package ro.dalvetec.exml.editor.comment;

/**
 * Markdown Comment popup dialog listeners
 */
public interface CommentDialogListener {

  /**
   * Get the text in the TextArea for the comment.
   */
  String getText();

  /**
   * Add or edit comment in the document with the new text.
   */
  void onSubmit();

  /**
   * Revert changes in text area and closes the dialog.
   */
  void onCancel();
}
