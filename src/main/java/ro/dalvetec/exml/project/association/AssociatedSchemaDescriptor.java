/*
 * Extends SchemaDescriptor with a title taken from a schema association. The locations, phases,
 * type and detection type are all handled by the parent class.
 */
package ro.dalvetec.exml.project.association;

import java.net.URL;

import ro.dalvetec.basic.xml.schema.SchemaDescriptor;

/**
 * A schema descriptor that comes from a schema association, with its title.
 */
public class AssociatedSchemaDescriptor extends SchemaDescriptor {

  /** The title, <code>null</code> if none. */
  private final String title;

  /**
   * Constructor.
   *
   * @param locations The schema locations.
   * @param schPhases The Schematron phases, <code>null</code> for all.
   * @param type The schema type.
   * @param detectionType The detection type.
   * @param title The title, <code>null</code> if none.
   */
  public AssociatedSchemaDescriptor(URL[] locations, String[] schPhases, int type, int detectionType, String title) {
    // The title is stored as given, so a null title stays null and means no title.
    super(locations, schPhases, type, detectionType);
    this.title = title;
  }

  /** @return The title, <code>null</code> if none. */
  public String getTitle() {
    return title;
  }
}
