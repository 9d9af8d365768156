package ro.dalvetec.contentcompletion;

import ro.dalvetec.contentcompletion.editor.model.CompletionItemKind;

/**
 * A completion proposal.
 */
public interface CompletionItem {
  /**
   * @return The text shown in the proposals list.
   */
  String getRenderString();

  /**
   * @return The text inserted in the document.
   */
  String getInsertString();

  /**
   * @return The start offset of the replaced text, -1 for the prefix before the caret.
   */
  int getReplacementStart();

  /**
   * @return The end offset of the replaced text, -1 for the caret.
   */
  int getReplacementEnd();

  /**
   * @return The documentation of the proposal, may be <code>null</code>.
   */
  String getDocumentation();

  /**
   * @return The kind of the proposal.
   */
  CompletionItemKind getKind();

  /**
   * @return The priority used to order the proposals.
   */
  int getPriority();

  /**
   * @return The importance of the proposal.
   */
  int getImportance();

  /**
   * @return A text shown after the render string, may be <code>null</code>.
   */
  String getSuffix();

  /**
   * @return The caret position in the inserted text after the insertion, -1 for its end.
   */
  int getPresentPosition();

  /**
   * @return <code>true</code> for a deprecated proposal.
   */
  boolean isDeprecated();
}
