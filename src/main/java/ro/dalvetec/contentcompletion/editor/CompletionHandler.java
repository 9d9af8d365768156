package ro.dalvetec.contentcompletion.editor;

/**
 * Handles the keys of a content completion editor: which key asks for completion, which accepts
 * a proposal and which cancels it.
 */
public interface CompletionHandler {

  /**
   * @param keyCode A key code.
   * @return <code>true</code> if the key accepts the selected proposal.
   */
  boolean isAcceptKey(int keyCode);
}
