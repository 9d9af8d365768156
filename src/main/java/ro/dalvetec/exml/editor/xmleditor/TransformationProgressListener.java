/*
 * Base class for transformation progress observers whose callbacks all do nothing, so a subclass
 * overrides only the events it needs. Every event except the stop by the user carries the
 * TransformationType, which tells a run on the current document from a batch run. getScenarioNames
 * is a helper for subclasses that build messages from a list of scenarios.
 */
package ro.dalvetec.exml.editor.xmleditor;

import java.util.List;

import ro.dalvetec.exml.editor.xmleditor.transform.Scenario;

/**
 * Notified about the progress of the transformations run with scenarios. The methods do nothing;
 * listeners override the ones they need.
 */
public abstract class TransformationProgressListener {

  /**
   * @param scenarios The scenarios that start.
   * @param type What the transformation runs on.
   */
  public void onTransformationStarted(List<Scenario> scenarios, TransformationType type) {
    // Nothing by default.
  }

  /**
   * @param scenario A scenario that waits to run.
   * @param type What the transformation runs on.
   */
  public void onTransformationScheduled(Scenario scenario, TransformationType type) {
    // Nothing by default.
  }

  /**
   * @param transformationTime The time the transformation took, in seconds.
   * @param scenario The scenario.
   * @param type What the transformation ran on.
   */
  public void onTransformationSucceeded(float transformationTime, Scenario scenario, TransformationType type) {
    // Nothing by default.
  }

  /**
   * @param scenario The scenario.
   * @param type What the transformation ran on.
   */
  public void onTransformationFailed(Scenario scenario, TransformationType type) {
    // Nothing by default.
  }

  /**
   * The user stopped the transformation.
   */
  public void onTransformationEndedByUser() {
    // Nothing by default.
  }

  /**
   * @param scenarios Scenarios.
   *
   * @return Their names, each in brackets: "[S1] [S2]".
   */
  protected String getScenarioNames(List<Scenario> scenarios) {
    // For scenarios named A and B the result is "[A] [B]"; an empty list gives an empty string.
    StringBuilder names = new StringBuilder();
    for (Scenario scenario : scenarios) {
      // The space goes before every name but the first, so there is no leading or trailing blank.
      if (names.length() > 0) {
        names.append(' ');
      }
      // A null name appends "[null]", since StringBuilder writes a null String as that text.
      names.append('[').append(scenario.getName()).append(']');
    }
    return names.toString();
  }
}
