package ro.dalvetec.exml.editor;

/**
 * A position in a document that moves with the edits made before it.
 */
public interface Anchor {

  /**
   * @return The current offset.
   */
  int getOffset();
}
