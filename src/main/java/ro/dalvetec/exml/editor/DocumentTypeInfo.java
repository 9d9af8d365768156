/*
 * Holds a detected document type together with the schemas it supplies, as a pair set once by the
 * constructor and only read afterwards. A null schema array means the type gives no schemas, so
 * callers must check for null rather than expect an empty array.
 */
package ro.dalvetec.exml.editor;

import ro.dalvetec.basic.xml.schema.SchemaDescriptor;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;

/**
 * The document type detected for a document and the schemas it gives.
 */
public class DocumentTypeInfo {

  /** The document type. */
  private final DocumentTypePO documentType;
  /** The schemas, <code>null</code> when the type gives none. */
  private final SchemaDescriptor[] schemaDescriptors;

  /**
   * Constructor.
   *
   * @param documentType The document type.
   * @param schemaDescriptors The schemas, <code>null</code> when the type gives none.
   */
  public DocumentTypeInfo(DocumentTypePO documentType, SchemaDescriptor[] schemaDescriptors) {
    this.documentType = documentType;
    // The array is stored as given and not copied, so later changes to it by the caller show
    // through getSchemaDescriptors.
    this.schemaDescriptors = schemaDescriptors;
  }

  /**
   * @return The document type.
   */
  public DocumentTypePO getDocumentType() {
    return documentType;
  }

  /**
   * @return The schemas, <code>null</code> when the type gives none.
   */
  public SchemaDescriptor[] getSchemaDescriptors() {
    return schemaDescriptors;
  }
}
