package ro.dalvetec.contentcompletion;

import java.util.List;

/**
 * Gives completion proposals for a prefix.
 */
public interface CompletionProvider {
  /**
   * @param prefix The text before the caret, may be <code>null</code>.
   * @param caseSensitive <code>false</code> to match the prefix ignoring case.
   * @return The proposals, <code>null</code> when there is none.
   */
  List<CompletionItem> getCompletions(String prefix, boolean caseSensitive);
}
