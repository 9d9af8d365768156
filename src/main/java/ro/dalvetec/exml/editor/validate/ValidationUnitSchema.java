/*
 * Describes the schema a validation unit checks against: its URI, an integer type, an optional
 * Schematron phase and an optional DTD public ID. The constructor sets the first three. The public
 * ID is set only through its setter, so it stays null until then. clone is a full copy.
 */
package ro.dalvetec.exml.editor.validate;

import ro.dalvetec.options.PersistentObject;

/**
 * The schema a validation unit validates against: its URI, its type and, for Schematron, the
 * phase.
 */
public class ValidationUnitSchema implements PersistentObject, Cloneable {

  /**
   * The schema URI, may hold editor variables.
   */
  private String uri;

  /**
   * The schema type (as in the schema descriptors; 10 for a JSON schema).
   */
  private int type;

  /**
   * The Schematron phase, <code>null</code> for the default one.
   */
  private String schematronPhase;

  /**
   * The public ID of a DTD, <code>null</code> if none.
   */
  private String dtdSchemaPublicID;

  /**
   * Constructor, for persistence.
   */
  public ValidationUnitSchema() {
  }

  /**
   * Constructor.
   *
   * @param uri The schema URI.
   * @param type The schema type.
   * @param schematronPhase The Schematron phase, <code>null</code> for the default one.
   */
  public ValidationUnitSchema(String uri, int type, String schematronPhase) {
    this.uri = uri;
    // The type is stored as given. Nothing here checks that it is a known value.
    this.type = type;
    this.schematronPhase = schematronPhase;
  }

  /**
   * @return The schema URI.
   */
  public String getURI() {
    return uri;
  }

  /**
   * @return The schema type.
   */
  public int getType() {
    return type;
  }

  /**
   * @return The Schematron phase, <code>null</code> for the default one.
   */
  public String getSchematronPhase() {
    return schematronPhase;
  }

  /**
   * @return The public ID of a DTD, <code>null</code> if none.
   */
  public String getDtdSchemaPublicID() {
    return dtdSchemaPublicID;
  }

  /**
   * @param dtdSchemaPublicID The public ID of a DTD.
   */
  public void setDtdSchemaPublicID(String dtdSchemaPublicID) {
    // Kept apart from the constructor, so a schema built with the three-argument constructor keeps
    // a null public ID until this is called.
    this.dtdSchemaPublicID = dtdSchemaPublicID;
  }

  @Override
  public Object clone() {
    try {
      // A shallow copy is already independent, because every field is a String or an int. The
      // catch cannot be reached, because the class implements Cloneable.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
