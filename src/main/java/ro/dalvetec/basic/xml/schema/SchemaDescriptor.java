/*
 * Describes one schema that a document is validated against. It holds the schema locations and
 * optional Schematron phases, both matched by index, along with an integer schema type and an
 * integer code for how the schema was found. The type and detection code are fixed at
 * construction. The locations and phases are public arrays, and the extension JARs are set
 * afterwards through a setter. toString puts them together for logging.
 */
package ro.dalvetec.basic.xml.schema;

import java.net.URL;
import java.util.Arrays;

/**
 * A schema a document is validated against: its locations, its type and how it was found.
 */
public class SchemaDescriptor {

  /**
   * The schema locations.
   */
  public URL[] locations;

  /**
   * The Schematron phases, by location index, <code>null</code> for none.
   */
  public String[] schPhases;

  /**
   * The schema type: 1 DTD, 2 XML Schema, 3 RELAX NG compact, 4 RELAX NG, 5 XML Schema with
   * Schematron, 6 RELAX NG with Schematron, 7 Schematron, 9 NVDL.
   */
  private final int type;

  /**
   * How the schema was found (the ErrorScanner DETECTION_* values).
   */
  private final int detectionType;

  /**
   * The extension JARs of the validation engine, <code>null</code> if none.
   */
  private String[] extensionJARs;

  /**
   * Constructor.
   *
   * @param locations The schema locations.
   * @param type The schema type.
   * @param detectionType How the schema was found.
   */
  public SchemaDescriptor(URL[] locations, int type, int detectionType) {
    // This constructor delegates with null phases, so the schema has no Schematron phases.
    this(locations, null, type, detectionType);
  }

  /**
   * Constructor.
   *
   * @param locations The schema locations.
   * @param schPhases The Schematron phases, by location index, <code>null</code> for none.
   * @param type The schema type.
   * @param detectionType How the schema was found.
   */
  public SchemaDescriptor(URL[] locations, String[] schPhases, int type, int detectionType) {
    // The arrays are stored by reference, so later changes made by the caller, or through the
    // public fields, show through this object.
    this.locations = locations;
    this.schPhases = schPhases;
    this.type = type;
    this.detectionType = detectionType;
  }

  /**
   * @return The schema type.
   */
  public int getType() {
    return type;
  }

  /**
   * @return How the schema was found.
   */
  public int getDetectionType() {
    return detectionType;
  }

  /**
   * @return The extension JARs of the validation engine, <code>null</code> if none.
   */
  public String[] getExtensionJARs() {
    return extensionJARs;
  }

  /**
   * @param extensionJARs The extension JARs of the validation engine.
   */
  public void setExtensionJARs(String[] extensionJARs) {
    // The array is kept as given and is not part of the constructors, so it stays null until this
    // setter is called.
    this.extensionJARs = extensionJARs;
  }

  @Override
  public String toString() {
    // For example, type 2 with detection 1 and two locations prints as "type 2 detection 1 [u1,
    // u2]". Null locations print as "null" instead of a list.
    return "type " + type + " detection " + detectionType + " " + (locations != null ? Arrays.asList(locations) : null);
  }
}
