/*
 * Adds the whole text to TextSource; isEmpty is derived from length, and DiffRefiner cuts
 * difference ranges out of getText.
 */
package ro.dalvetec.diff;

/**
 * A compared side: its text, read by the algorithms and the difference matcher.
 */
public interface DiffContainer extends TextSource {

  /**
   * @return <code>true</code> if the text is empty.
   */
  default boolean isEmpty() {
    return length() == 0;
  }

  /**
   * @return The whole text.
   */
  String getText();
}
