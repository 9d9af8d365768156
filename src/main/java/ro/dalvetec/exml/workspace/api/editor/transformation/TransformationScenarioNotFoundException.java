/*
 * A checked exception that records the missing scenario name twice, in the message and in its own
 * field, so handlers can read the name without parsing the message.
 */
package ro.dalvetec.exml.workspace.api.editor.transformation;

/**
 * No transformation scenario has the requested name.
 */
public class TransformationScenarioNotFoundException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * The name that was not found, may be <code>null</code>.
   */
  private final String scenarioName;

  /**
   * @param scenarioName The name that was not found, may be <code>null</code>.
   */
  public TransformationScenarioNotFoundException(String scenarioName) {
    // A null name is joined as the text "null", giving "Transformation scenario not found: null".
    super("Transformation scenario not found: " + scenarioName);
    this.scenarioName = scenarioName;
  }

  /**
   * @return The name that was not found, may be <code>null</code>.
   */
  public String getScenarioName() {
    return scenarioName;
  }
}
