package ro.dalvetec.exml.editor.xsdeditor;

/**
 * The versions of XML Schema.
 */
public enum XsdVersion {
  /** XML Schema 1.0. */
  VERSION_1_0,
  /** XML Schema 1.1. */
  VERSION_1_1
}
