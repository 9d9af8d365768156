/*
 * Immutable value holding the schema a user chose for a document: its location text, its type code
 * and an optional Schematron phase. The location is kept as text and only parsed when getSchemaURL
 * is called, so a selection can be built from text that is not a valid URL.
 */
package ro.dalvetec.exml.project.schema;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The schema chosen to validate a document against: its location, its type (as in the schema
 * descriptors: 1 DTD, 2 XML Schema, 3 RELAX NG compact, 4 RELAX NG, 7 Schematron, 9 NVDL,
 * 10 JSON Schema, 11 YAML schema) and, for Schematron, the phase.
 */
public class SchemaSelection {

  /**
   * The schema location, as chosen.
   */
  private final String schemaLocation;

  /**
   * The schema type.
   */
  private final int schemaType;

  /**
   * The Schematron phase, <code>null</code> for the default one.
   */
  private final String phase;

  /**
   * Constructor.
   *
   * @param schemaLocation The schema location, as chosen.
   * @param schemaType The schema type.
   * @param phase The Schematron phase, <code>null</code> for the default one.
   */
  public SchemaSelection(String schemaLocation, int schemaType, String phase) {
    this.schemaLocation = schemaLocation;
    this.schemaType = schemaType;
    this.phase = phase;
  }

  /**
   * @return The schema location, as chosen.
   */
  public String getSchemaLocation() {
    return schemaLocation;
  }

  /**
   * @return The schema URL, <code>null</code> if no location was chosen.
   *
   * @throws MalformedURLException When the location is no URL.
   */
  public URL getSchemaURL() throws MalformedURLException {
    // A new URL is parsed on every call; text that ExternalSchemaChooser kept as typed because it
    // could not be resolved throws MalformedURLException here rather than when the selection was
    // made.
    return schemaLocation != null ? new URL(schemaLocation) : null;
  }

  /**
   * @return The schema type.
   */
  public int getSchemaType() {
    return schemaType;
  }

  /**
   * @return The Schematron phase, <code>null</code> for the default one.
   */
  public String getPhase() {
    return phase;
  }
}
