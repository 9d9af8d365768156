package ro.dalvetec.contentcompletion;

import java.util.List;

/**
 * Gives the content completion proposals of a place in a document.
 */
public interface CompletionListener {
  /**
   * @param context       The place: its path and the prefix typed.
   * @param valuePosition <code>true</code> when a value is expected (after a key).
   * @return The proposals.
   */
  List<ContentProposal> getProposals(ContentContext context, boolean valuePosition);
}
