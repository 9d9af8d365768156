/*
 * Holds a schema-based ID recognizer and an extension-based one so that both can be consulted as
 * one recognizer. Either may be null, so every use must check before calling it.
 */
package ro.dalvetec.exml.editor.xmleditor;

import ro.dalvetec.ecss.extensions.api.link.IDTypeRecognizer;

/**
 * Recognizes IDs and references through the schema's recognizer and the one of the document
 * type's extensions; either may be missing.
 */
public class CompositeIDTypeRecognizer implements IDTypeRecognizer {

  /**
   * The recognizer of the schema, may be <code>null</code>.
   */
  private final IDTypeRecognizer schemaRecognizer;

  /**
   * The recognizer of the extensions, may be <code>null</code>.
   */
  private final IDTypeRecognizer extensionRecognizer;

  /**
   * Constructor.
   *
   * @param schemaRecognizer The recognizer of the schema, may be <code>null</code>.
   * @param extensionRecognizer The recognizer of the extensions, may be <code>null</code>.
   */
  public CompositeIDTypeRecognizer(IDTypeRecognizer schemaRecognizer, IDTypeRecognizer extensionRecognizer) {
    // Both are stored as given, without null checks. A composite with two nulls is allowed.
    this.schemaRecognizer = schemaRecognizer;
    this.extensionRecognizer = extensionRecognizer;
  }

  /**
   * @return The recognizer of the schema, may be <code>null</code>.
   */
  public IDTypeRecognizer getSchemaRecognizer() {
    return schemaRecognizer;
  }

  /**
   * @return The recognizer of the extensions, may be <code>null</code>.
   */
  public IDTypeRecognizer getExtensionRecognizer() {
    return extensionRecognizer;
  }
}
