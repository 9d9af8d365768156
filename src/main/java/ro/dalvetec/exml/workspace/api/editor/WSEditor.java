/*
 * Describes an editor as plugins reach it: its location, the ID and access object of its shown
 * page, and transformation runs. The transformation methods have defaults that act as if no
 * scenario existed. The three run methods always throw TransformationScenarioNotFoundException,
 * the scenario list is empty and stopping does nothing, so an implementation that supports
 * transformations has to override all of them together.
 */
package ro.dalvetec.exml.workspace.api.editor;

import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ro.dalvetec.exml.workspace.api.editor.transformation.ITransformationScenarioInformation;
import ro.dalvetec.exml.workspace.api.editor.transformation.TransformationFeedback;
import ro.dalvetec.exml.workspace.api.editor.transformation.TransformationScenarioNotFoundException;

/**
 * An editor of the workspace, as plugins see it.
 */
public interface WSEditor {

  /**
   * @return The location of the edited document.
   */
  URL getEditorLocation();

  /**
   * @return The ID of the page shown: "Text", "Author", "Grid"...
   */
  String getCurrentPageID();

  /**
   * @return The page shown, as plugins see it (a WSXMLTextEditorPage for the Text page of an XML
   * document), <code>null</code> if the page gives no access.
   */
  ro.dalvetec.exml.workspace.api.editor.page.WSEditorPage getCurrentPageAccess();

  /**
   * Runs transformation scenarios on the document.
   *
   * @param scenarioNames The names of the scenarios: of the document type, then the global ones.
   * @param transformFeedback Told how the run ends, may be <code>null</code>.
   * @throws TransformationScenarioNotFoundException If a scenario is not found.
   */
  default void runTransformationScenarios(String[] scenarioNames, TransformationFeedback transformFeedback)
      throws TransformationScenarioNotFoundException {
    // Names the first requested scenario in the exception, or null when the array is null or
    // empty.
    throw new TransformationScenarioNotFoundException(scenarioNames != null && scenarioNames.length > 0 ? scenarioNames[0] : null);
  }

  /**
   * Runs a transformation scenario on the document, with parameter values of its own.
   *
   * @param scenarioName The name of the scenario.
   * @param parameters The values of the parameters of the scenario, by name, may be <code>null</code>.
   * @param transformFeedback Told how the run ends, may be <code>null</code>.
   * @throws TransformationScenarioNotFoundException If the scenario is not found.
   */
  default void runTransformationScenario(String scenarioName, Map<String, String> parameters,
      TransformationFeedback transformFeedback) throws TransformationScenarioNotFoundException {
    // Throws even when scenarioName is null. The parameters and the feedback are never used, so
    // the feedback is never told of an end.
    throw new TransformationScenarioNotFoundException(scenarioName);
  }

  /**
   * Runs the transformation scenarios associated with the document.
   *
   * @param parameters The values of the parameters of the scenarios, by name, may be <code>null</code>.
   * @param transformFeedback Told how the run ends, may be <code>null</code>.
   * @throws TransformationScenarioNotFoundException If no scenario is associated.
   */
  default void runDefaultTransformationScenarios(Map<String, String> parameters, TransformationFeedback transformFeedback)
      throws TransformationScenarioNotFoundException {
    // With no scenario name to report, it passes the fixed text "<default>" to the exception.
    throw new TransformationScenarioNotFoundException("<default>");
  }

  /**
   * @return The transformation scenarios that apply to the document, with their outputs.
   */
  default List<ITransformationScenarioInformation> getTransformationScenariosInformation() {
    // Collections.emptyList returns an immutable list, so callers cannot add to it.
    return Collections.emptyList();
  }

  /**
   * Stops the running transformation, if any.
   */
  default void stopCurrentTransformationScenario() {
    // No transformation runs.
  }
}
