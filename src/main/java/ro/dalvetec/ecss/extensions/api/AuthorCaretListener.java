package ro.dalvetec.ecss.extensions.api;

/**
 * Notified when the caret of the Author page moves.
 */
public interface AuthorCaretListener {

  /**
   * @param event The caret move.
   */
  void caretMoved(AuthorCaretEvent event);
}
