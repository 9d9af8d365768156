package ro.dalvetec.exml.xmlrefactory.command;

/**
 * The kinds of values of the parameters of refactoring operations.
 */
public enum XRParameterType {
  /** Any text. */
  TEXT,
  /** A namespace URI. */
  NAMESPACE,
  /** The local name of an element or attribute. */
  LOCAL_NAME,
  /** An XPath expression. */
  XPATH,
  /** true or false. */
  BOOLEAN,
  /** A value chosen from a list. */
  COMBO
}
