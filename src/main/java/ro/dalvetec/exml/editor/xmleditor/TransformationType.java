package ro.dalvetec.exml.editor.xmleditor;

/**
 * What a transformation is run on.
 */
public enum TransformationType {
  /** The current document. */
  SINGLE,
  /** A set of documents (a project folder, a selection of files). */
  BATCH
}
