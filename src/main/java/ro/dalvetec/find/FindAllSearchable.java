package ro.dalvetec.find;

/**
 * A searchable text that can list all the occurrences of a text at once (Find All).
 */
public interface FindAllSearchable extends SearchableText {

  /**
   * @return The text selected where the search starts, <code>null</code> if none.
   */
  String getSelectedText();
}
