package ro.dalvetec.contentcompletion.editor.model;

/**
 * The kinds of completion proposals.
 */
public enum CompletionItemKind {
  /** An element. */
  ELEMENT,
  /** An attribute. */
  ATTRIBUTE,
  /** A value. */
  VALUE,
  /** A code template. */
  TEMPLATE,
  /** A property. */
  PROPERTY,
  /** Any other proposal. */
  OTHER
}
