/*
 * Describes a DTD schema at a single location, adding the public ID that a document type
 * declaration gave it to the base schema descriptor. The public ID is stored only here, and the
 * base class receives the location as a one-element array together with a type code of 1, which
 * the project's other schema code uses for DTD.
 */
package ro.dalvetec.exml.project.schema;

import java.net.URL;

/**
 * A DTD schema, with the public ID the document type declaration gives it.
 */
public class DtdSchemaDescriptor extends ro.dalvetec.basic.xml.schema.SchemaDescriptor {

  /**
   * The public ID.
   */
  private final String publicID;

  /**
   * @param location The DTD location.
   * @param publicID The public ID, <code>null</code> if none.
   */
  public DtdSchemaDescriptor(URL location, String publicID) {
    // The public ID may be null; it is held as given and never checked.
    super(new URL[] {location}, 1, 5);
    this.publicID = publicID;
  }

  /**
   * @return The public ID, <code>null</code> if none.
   */
  public String getPublicID() {
    return publicID;
  }
}
