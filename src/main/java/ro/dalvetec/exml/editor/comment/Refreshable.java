package ro.dalvetec.exml.editor.comment;

/**
 * Implemented by components that must reload their state from the document
 * after it changes.
 */
public interface Refreshable {

  /**
   * The document changed.
   */
  void refresh();
}
