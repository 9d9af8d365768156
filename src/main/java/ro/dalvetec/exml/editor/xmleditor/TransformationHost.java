package ro.dalvetec.exml.editor.xmleditor;

import ro.dalvetec.exml.editor.persistance.DocumentTypePO;

/**
 * An editor that runs transformation scenarios.
 */
public interface TransformationHost {

  /**
   * @return The assistant that runs the scenarios of the editor.
   */
  TransformationAssistant getTransformationAssistant();

  /**
   * @return The document type of the edited document, <code>null</code> if none.
   */
  DocumentTypePO getDocumentType();

  /**
   * @return The scenario type that fits the edited document ("XML", "XSL", "XQUERY",
   *         "JSON/XSL"...), <code>null</code> if none.
   */
  String getDefaultScenarioType();
}
