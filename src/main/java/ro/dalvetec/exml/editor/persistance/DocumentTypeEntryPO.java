/*
 * Persistent record of one place in the stored document type order: the id of a document type and
 * whether it is enabled. No setters are offered after construction.
 */
package ro.dalvetec.exml.editor.persistance;

import ro.dalvetec.options.PersistentObject;

/**
 * An entry of the stored document type order: a document type id and whether it is enabled.
 */
public class DocumentTypeEntryPO implements PersistentObject {

  /**
   * The document type id.
   */
  private String documentTypeID;

  /**
   * <code>true</code> if the document type is enabled.
   */
  private boolean enabled = true;

  /**
   * Constructor.
   */
  public DocumentTypeEntryPO() {
  }

  /**
   * Constructor.
   *
   * @param documentTypeID The document type id.
   * @param enabled <code>true</code> if the document type is enabled.
   */
  public DocumentTypeEntryPO(String documentTypeID, boolean enabled) {
    this.documentTypeID = documentTypeID;
    this.enabled = enabled;
  }

  /**
   * @return The document type id.
   */
  public String getDocumentTypeID() {
    return documentTypeID;
  }

  /**
   * @return <code>true</code> if the document type is enabled.
   */
  public boolean isEnabled() {
    return enabled;
  }

  /**
   * @see java.lang.Object#clone()
   */
  @Override
  public Object clone() {
    // Builds a new instance through the constructor instead of Object.clone, so the class does not
    // need Cloneable. Both fields are immutable values, so the copy shares nothing that can
    // change.
    return new DocumentTypeEntryPO(documentTypeID, enabled);
  }
}
