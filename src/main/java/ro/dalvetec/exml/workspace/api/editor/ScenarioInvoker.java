package ro.dalvetec.exml.workspace.api.editor;

/**
 * An editor that can run transformation and validation scenarios on its document.
 */
public interface ScenarioInvoker {

  /**
   * Runs the scenarios associated with the document.
   *
   * @param validation <code>true</code> for the validation scenarios, <code>false</code> for the
   *          transformation ones.
   */
  void runAssociatedScenarios(boolean validation);
}
