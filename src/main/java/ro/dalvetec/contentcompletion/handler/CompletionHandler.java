package ro.dalvetec.contentcompletion.handler;

import java.util.List;

import ro.dalvetec.contentcompletion.CompletionItem;

/**
 * Gives the content completion proposals of one content type.
 */
public interface CompletionHandler {

  /**
   * @return The content type handled, such as "text/json".
   */
  String getContentType();

  /**
   * @param text The document text.
   * @param offset The caret offset.
   * @return The proposals at the offset.
   */
  List<CompletionItem> getProposals(String text, int offset);
}
