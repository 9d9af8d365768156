/*
 * Splits the typed search into lower-case words and keeps one bit per word, set once any text
 * given to matches contains that word. The bits add up across calls, so a folder name and a
 * template name inside it can together satisfy the search. Callers must call reset before each new
 * candidate, or words found for earlier ones still count.
 */
package ro.dalvetec.find.filter;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Locale;

/**
 * Filters the templates of the New Document dialog by the words typed in its search field. Each
 * call of {@link #matches(String)} marks the words found in a text (a folder or template name);
 * a match is reported once every word was found in the texts given since the last
 * {@link #reset()}. So "dita topic" matches a "Topic" template inside a "DITA" folder when the
 * folder name and then the template name are given.
 */
public class TemplateSearchFilter {

  /**
   * The words, lower case.
   */
  private final List<String> words = new ArrayList<>();

  /**
   * The words found since the last reset.
   */
  private final BitSet found = new BitSet();

  /**
   * @param searchText The text typed in the search field; words are separated by white space.
   */
  public TemplateSearchFilter(String searchText) {
    if (searchText != null) {
      // Trimming and then splitting on white-space runs leaves one empty word for a blank search,
      // which the check below drops so that an empty search has no words and always matches.
      for (String word : searchText.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
        if (!word.isEmpty()) {
          words.add(word);
        }
      }
    }
  }

  /**
   * Marks the words found in a text.
   *
   * @param text A folder or template name, may be <code>null</code>.
   * @return <code>true</code> if all the words were found in the texts given since the last reset
   * (always <code>true</code> for an empty search).
   */
  public boolean matches(String text) {
    if (text != null) {
      String lower = text.toLowerCase(Locale.ROOT);
      for (int i = 0; i < words.size(); i++) {
        if (lower.contains(words.get(i))) {
          found.set(i);
        }
      }
    }
    return found.cardinality() == words.size();
  }

  /**
   * Forgets the words found so far.
   */
  public void reset() {
    found.clear();
  }
}
