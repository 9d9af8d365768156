/*
 * Picks how an editor's document is scanned for errors. Detected schemas take priority and go to
 * the validation package's factory, which shares this class's simple name and is therefore fully
 * qualified. Otherwise a scanner is made for the editor's content type, reading the editor's text
 * at its location.
 */
package ro.dalvetec.exml.editor.xmleditor;

import ro.dalvetec.basic.xml.schema.SchemaDescriptor;
import ro.dalvetec.document.Descriptor;
import ro.dalvetec.exml.validate.ErrorScanner;

/**
 * Creates the error scanner of an XML editor: from the schemas detected for its document, or,
 * when there are none, from its content type.
 */
public final class ErrorScannerFactory {

  /**
   * Not instantiated.
   */
  private ErrorScannerFactory() {
  }

  /**
   * @param editor The editor.
   * @param schemaDescriptors The schemas detected for its document, may be <code>null</code>.
   * @param systemID The system ID of the document.
   *
   * @return The scanner, <code>null</code> if the editor has no content type.
   */
  public static ErrorScanner createErrorScanner(Descriptor editor, SchemaDescriptor[] schemaDescriptors, String systemID) {
    // A null or empty array falls through to the content type.
    if (schemaDescriptors != null && schemaDescriptors.length > 0) {
      return ro.dalvetec.exml.validate.ErrorScannerFactory.createScanner(schemaDescriptors);
    }
    // Both trailing arguments are passed as null.
    return ro.dalvetec.exml.validate.ErrorScannerFactory.createErrorScannerForType(editor.getContentType(),
        editor.createReader(), editor.getEditorLocation(), null, null);
  }
}
