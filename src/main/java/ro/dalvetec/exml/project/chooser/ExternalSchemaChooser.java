package ro.dalvetec.exml.project.chooser;

import java.net.URL;

/**
 * Lets the user choose a schema to validate a document against.
 */
public interface ExternalSchemaChooser {

  /**
   * @param location The document location, the base of relative schema locations.
   */
  void setCandidateLocation(URL location);

  /**
   * Asks the user for the schema.
   *
   * @return The chosen schema, <code>null</code> when cancelled.
   */
  URL chooseSchema();
}
