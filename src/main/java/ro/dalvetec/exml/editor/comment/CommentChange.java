package ro.dalvetec.exml.editor.comment;

/**
 * An undoable change of the Markdown comments.
 */
public interface CommentChange {

  /**
   * The name of the change shown in the undo history.
   */
  String getPresentationName();

  /**
   * Undoes the change.
   */
  void undo();

  /**
   * Redoes the change.
   */
  void redo();
}
