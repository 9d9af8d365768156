package ro.dalvetec.exml.editor.xmleditor;

import ro.dalvetec.exml.editor.xmleditor.transform.Scenario;

/**
 * Told of the progress of the transformations run by a {@link TransformationAssistant}.
 */
public interface TransformationListener {

  /**
   * @param scenario The scenario that failed.
   * @param problem Why it failed.
   */
  void scenarioFailed(Scenario scenario, TransformationProblem problem);

  /**
   * All the scenarios have run.
   */
  void transformationFinished();

  /**
   * The transformation was stopped by the user.
   */
  void transformationStopped();

  /**
   * The transformation was cancelled before it started (for example when a save was refused).
   */
  void transformationCancelled();
}
