/*
 * A value holding one schema association: a schema URL, a type code, an optional title and an
 * optional Schematron phase. All of them are final, set once by the constructor and only read
 * afterwards.
 */
package ro.dalvetec.exml.project.association;

import java.net.URL;

/**
 * A schema associated with documents: its location, type, title and Schematron phase.
 */
public class SchemaAssociation {

  /** The schema location. */
  private final URL location;
  /** The schema type (the SchemaDescriptor type constants). */
  private final int type;
  /** The title, <code>null</code> if none. */
  private final String title;
  /** The Schematron phase, <code>null</code> for all. */
  private final String phase;

  /**
   * Constructor.
   *
   * @param location The schema location.
   * @param type The schema type.
   * @param title The title, <code>null</code> if none.
   * @param phase The Schematron phase, <code>null</code> for all.
   */
  public SchemaAssociation(URL location, int type, String title, String phase) {
    // Values are stored as given, with no checks. A null title means no title, and a null phase
    // means all phases.
    this.location = location;
    this.type = type;
    this.title = title;
    this.phase = phase;
  }

  /** @return The schema location. */
  public URL getLocation() {
    return location;
  }

  /** @return The schema type. */
  public int getType() {
    return type;
  }

  /** @return The title, <code>null</code> if none. */
  public String getTitle() {
    return title;
  }

  /** @return The Schematron phase, <code>null</code> for all. */
  public String getPhase() {
    return phase;
  }
}
