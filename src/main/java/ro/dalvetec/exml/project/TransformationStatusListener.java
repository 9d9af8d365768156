/*
 * Turns transformation progress callbacks into EditorStatus messages pushed to the StatusOwner
 * given at construction. Start and scheduled events report the scenario names as in progress.
 * Success and failure report the bracketed scenario name and then run the superclass handling, and
 * an end by the user reports a generic message.
 */
package ro.dalvetec.exml.project;

import java.util.Collections;
import java.util.List;

import ro.dalvetec.exml.editor.EditorStatus;
import ro.dalvetec.exml.editor.xmleditor.TransformationProgressListener;
import ro.dalvetec.exml.editor.xmleditor.TransformationType;
import ro.dalvetec.exml.editor.xmleditor.transform.Scenario;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * Listener for showing the transformation status
 * through the status owner.  
 */
public class TransformationStatusListener extends TransformationProgressListener {

  /**
   * The I18n messages.
   */
  protected static final Translator messages = I18nManager.getTranslator();
  
  /** 
   * Object owning the status.
   */
  private StatusOwner statusOwner;
  
  /**
   * Create transformation status listener for the provided status owner.
   * 
   * @param statusOwner {@link StatusOwner}.
   */
  public TransformationStatusListener(StatusOwner statusOwner) {
    // Every callback writes to this owner without a check, so it must not be null or the first
    // event fails with a NullPointerException.
    this.statusOwner = statusOwner;
  }
  
  /**
   * @see ro.dalvetec.exml.editor.xmleditor.TransformationProgressListener#onTransformationStarted(java.util.List, ro.dalvetec.exml.editor.xmleditor.TransformationType)
   */
  @Override
  public void onTransformationStarted(List<Scenario> listScenario,
      TransformationType tType) {
    // The names come from the inherited getScenarioNames. The boolean is false only here, while
    // the three end callbacks pass true; the number is 0 here and on success, and 2 on failure and
    // on an end by the user.
    statusOwner.setStatus(
        new EditorStatus(
            getScenarioNames(listScenario) + " " + messages.getString("Transformation") + " " + 
                messages.getString("In_progress"), 
                false, 
                0, 
                tType));
  }
  
  /**
   * @see ro.dalvetec.exml.editor.xmleditor.TransformationProgressListener#onTransformationScheduled(ro.dalvetec.exml.editor.xmleditor.transform.Scenario, ro.dalvetec.exml.editor.xmleditor.TransformationType)
   */
  @Override
  public void onTransformationScheduled(Scenario scenario,
      TransformationType ttype) {
    // A single scenario is wrapped in an immutable one-element list, so scheduling produces
    // exactly the same in-progress message as a start.
    onTransformationStarted(Collections.singletonList(scenario), ttype);
  }
  
  /**
   * @see ro.dalvetec.exml.editor.xmleditor.TransformationProgressListener#onTransformationSucceeded(float, ro.dalvetec.exml.editor.xmleditor.transform.Scenario, ro.dalvetec.exml.editor.xmleditor.TransformationType)
   */
  @Override
  public void onTransformationSucceeded(float transfTime, Scenario scenario,
      TransformationType tType) {
    // A scenario named Docs gives [Docs] followed by the translated Transformation and Successfull
    // messages.
    statusOwner.setStatus(new EditorStatus("[" + scenario.getName() + "] " + messages.getString("Transformation") + " " + messages.getString("Successfull"), true,
        0, tType)); 

    // The superclass runs after the status is set, so its success handling sees the status already
    // updated.
    super.onTransformationSucceeded(transfTime, scenario, tType);
  }

  /**
   * @see ro.dalvetec.exml.editor.xmleditor.TransformationProgressListener#onTransformationFailed(ro.dalvetec.exml.editor.xmleditor.transform.Scenario, ro.dalvetec.exml.editor.xmleditor.TransformationType)
   */
  @Override
  public void onTransformationFailed(Scenario scenario, TransformationType tType) {
    // Same format as success but with level 2, and the superclass failure handling runs
    // afterwards.
    statusOwner.setStatus(new EditorStatus("[" + scenario.getName() + "] " + messages.getString("Transformation") +
        " " + messages.getString("Failed"), true, 2, tType)); 
    
    super.onTransformationFailed(scenario, tType);
  }

  /**
   * @see ro.dalvetec.exml.editor.xmleditor.TransformationProgressListener#onTransformationEndedByUser()
   */
  @Override
  public void onTransformationEndedByUser() {
    // No scenario is passed, so the message is generic; it uses the three-argument EditorStatus
    // without a transformation type and does not call the superclass.
    statusOwner.setStatus(new EditorStatus(messages.getString("Transformation") + " " + 
        messages.getString("ended_by_user"), true, 
        2));
  }
}
