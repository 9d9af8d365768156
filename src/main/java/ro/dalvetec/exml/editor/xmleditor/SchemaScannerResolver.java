package ro.dalvetec.exml.editor.xmleditor;

import ro.dalvetec.basic.xml.schema.SchemaDescriptor;
import ro.dalvetec.exml.validate.ErrorScanner;

/**
 * Makes the scanner for the schemas detected in a document, in place of the default one.
 */
public interface SchemaScannerResolver {

  /**
   * @param detected The detected schemas, <code>null</code> if none.
   *
   * @return The scanner, <code>null</code> for none.
   */
  ErrorScanner createScanner(SchemaDescriptor[] detected);
}
