package ro.dalvetec.exml.editor;

/**
 * A language a text editor edits (for folding and highlighting).
 */
public interface Language {

  /**
   * @return The name of the language.
   */
  String getName();
}
