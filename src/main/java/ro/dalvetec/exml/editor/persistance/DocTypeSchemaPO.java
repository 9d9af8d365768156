/*
 * Persistent pair of a schema URI and a numeric schema kind, held by a document type and copied
 * with it through clone.
 */
package ro.dalvetec.exml.editor.persistance;

import ro.dalvetec.options.PersistentObject;

/**
 * The schema of a document type: its URI (which may hold editor variables) and its type (1 DTD,
 * 2 XML Schema, 3 RELAX NG compact, 4 RELAX NG, 5 XML Schema with Schematron, 6 RELAX NG with
 * Schematron, 7 Schematron, 9 NVDL).
 */
public class DocTypeSchemaPO implements PersistentObject, Cloneable {

  /**
   * The schema URI.
   */
  private String uri;

  /**
   * The schema type, 0 if not set.
   */
  private int type;

  /**
   * Constructor, for persistence.
   */
  public DocTypeSchemaPO() {
  }

  /**
   * Constructor.
   *
   * @param uri The schema URI.
   * @param type The schema type.
   */
  public DocTypeSchemaPO(String uri, int type) {
    this.uri = uri;
    this.type = type;
  }

  /**
   * @return The schema URI.
   */
  public String getUri() {
    return uri;
  }

  /**
   * @param uri The schema URI.
   */
  public void setUri(String uri) {
    this.uri = uri;
  }

  /**
   * @return The schema type, 0 if not set.
   */
  public int getType() {
    return type;
  }

  /**
   * @param type The schema type.
   */
  public void setType(int type) {
    // No range check is made: any int is stored, including values outside the listed kinds.
    this.type = type;
  }

  @Override
  public Object clone() {
    try {
      // A field copy is a full copy here, since both fields are immutable (a String and an int).
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String toString() {
    // Gives, for example, "schema.rng (4)". A newly constructed, unset object prints as "null
    // (0)".
    return uri + " (" + type + ")";
  }
}
