package ro.dalvetec.exml.editor.xmleditor;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import ro.dalvetec.exml.editor.scenario.BaseScenario;
import ro.dalvetec.exml.editor.xmleditor.transform.Scenario;

/**
 * Runs the transformation scenarios of an editor and shows their results.
 */
public interface TransformationAssistant {

  /**
   * Loads the scenarios associated with the editor, if not loaded yet.
   */
  void ensureScenariosLoaded();

  /**
   * @return The scenarios the next transformation runs.
   */
  List<BaseScenario> getScenarios();

  /**
   * @param scenarios The scenarios the next transformation runs.
   */
  void setScenarios(List<BaseScenario> scenarios);

  /**
   * @return <code>true</code> while a transformation runs.
   */
  boolean isTransformationRunning();

  /**
   * Starts running the scenarios.
   *
   * @param scenarios The scenarios to run, <code>null</code> for the ones set with
   *        {@link #setScenarios(List)}.
   * @return The thread running the transformation, <code>null</code> if it did not start.
   */
  Thread transform(List<BaseScenario> scenarios);

  /**
   * Stops the running transformation.
   */
  void stopTransformation();

  /**
   * @param listener Told of the progress of the transformations.
   */
  void addTransformationListener(TransformationListener listener);

  /**
   * @param listener The listener to remove.
   */
  void removeTransformationListener(TransformationListener listener);

  /**
   * @param scenario A scenario.
   * @return The files the scenario writes besides its main result, may be <code>null</code>.
   */
  List<File> getResultFiles(Scenario scenario);

  /**
   * @param location A location with editor variables, such as "${cfd}/out.html".
   * @return The file at the expanded location.
   * @throws IOException If the location is not a local file.
   */
  File resolveFile(String location) throws IOException;

  /**
   * Shows a result the way transformation results are shown (in the browser or an editor).
   *
   * @param result The URL of the result.
   */
  void showResult(URL result);
}
