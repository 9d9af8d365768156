package ro.dalvetec.exml.editor;

/**
 * A request to validate a document: how it was asked for and over how many parts.
 */
public interface ValidationRequest {

  /**
   * @return The validation level: 0 for automatic validation, other values when the user asked.
   */
  int getLevel();

  /**
   * @return <code>true</code> if the document is validated through a single reader.
   */
  boolean hasSingleReader();
}
