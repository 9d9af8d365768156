/*
 * Adapts an EditorBase to the plugin WSEditor interface. The location and the transformation calls
 * use editor, while the page queries use pagesHolder, which may be a different editor. Scenarios
 * run through ScenarioTransformer when the editor is a TransformationHost; otherwise the call
 * falls back to the WSEditor default method. The scenario invoker is only stored and handed back.
 */
package ro.dalvetec.exml.workspace.impl.editor;

import java.net.URL;
import java.util.List;
import java.util.Map;

import ro.dalvetec.exml.editor.BaseEditor;
import ro.dalvetec.exml.editor.EditorBase;
import ro.dalvetec.exml.workspace.api.editor.ScenarioInvoker;
import ro.dalvetec.exml.editor.pagetext.TextPage;
import ro.dalvetec.exml.editor.xmleditor.AbstractXmlEditor;
import ro.dalvetec.exml.editor.xmleditor.ScenarioTransformer;
import ro.dalvetec.exml.editor.xmleditor.TransformationHost;
import ro.dalvetec.exml.workspace.api.editor.WSEditor;
import ro.dalvetec.exml.workspace.api.editor.page.WSEditorPage;
import ro.dalvetec.exml.workspace.api.editor.transformation.ITransformationScenarioInformation;
import ro.dalvetec.exml.workspace.api.editor.transformation.TransformationFeedback;
import ro.dalvetec.exml.workspace.api.editor.transformation.TransformationScenarioNotFoundException;
import ro.dalvetec.exml.workspace.textpage.TextXMLEditorPage;

/**
 * Gives plugins access to an editor of the workspace.
 */
public class WSEditorAdapter implements WSEditor {

  /**
   * The editor.
   */
  private final EditorBase editor;
  /**
   * The editor whose pages are reported.
   */
  private final EditorBase pagesHolder;
  /**
   * Runs the scenarios of the editor, <code>null</code> if it runs none.
   */
  private final ScenarioInvoker scenarioInvoker;

  /**
   * Constructor.
   *
   * @param editor The editor.
   * @param pagesHolder The editor whose pages are reported.
   * @param scenarioInvoker Runs the scenarios of the editor, may be <code>null</code>.
   */
  public WSEditorAdapter(EditorBase editor, EditorBase pagesHolder, ScenarioInvoker scenarioInvoker) {
    this.editor = editor;
    this.pagesHolder = pagesHolder;
    this.scenarioInvoker = scenarioInvoker;
  }

  @Override
  public URL getEditorLocation() {
    return editor.getEditorLocation();
  }

  @Override
  public String getCurrentPageID() {
    // AbstractXmlEditor is tested before BaseEditor, so an editor of both kinds reports through
    // its AbstractXmlEditor page id. Any other kind gives null.
    if (pagesHolder instanceof AbstractXmlEditor) {
      return ((AbstractXmlEditor) pagesHolder).getCurrentPageID();
    }
    return pagesHolder instanceof BaseEditor ? ((BaseEditor) pagesHolder).getCurrentPageID() : null;
  }

  @Override
  public WSEditorPage getCurrentPageAccess() {
    // The Text page of an XML editor is given through its plugin API.
    Object page = pagesHolder instanceof AbstractXmlEditor ? ((AbstractXmlEditor) pagesHolder).getCurrentPage() : null;
    // Only a TextPage current page is wrapped, and each call builds a new TextXMLEditorPage. Any
    // other page, or a holder that is not an AbstractXmlEditor, gives null.
    return page instanceof TextPage ? new TextXMLEditorPage((TextPage) page, null) : null;
  }

  @Override
  public void runTransformationScenarios(String[] scenarioNames, TransformationFeedback transformFeedback)
      throws TransformationScenarioNotFoundException {
    // An editor that cannot host transformations gets the WSEditor default behaviour instead.
    if (!(editor instanceof TransformationHost)) {
      WSEditor.super.runTransformationScenarios(scenarioNames, transformFeedback);
    } else {
      // All named scenarios are handed to ScenarioTransformer in one call, together with the
      // feedback.
      ScenarioTransformer.runScenarios((TransformationHost) editor, scenarioNames, transformFeedback);
    }
  }

  @Override
  public void runTransformationScenario(String scenarioName, Map<String, String> parameters,
      TransformationFeedback transformFeedback) throws TransformationScenarioNotFoundException {
    if (!(editor instanceof TransformationHost)) {
      WSEditor.super.runTransformationScenario(scenarioName, parameters, transformFeedback);
    } else {
      // A single scenario runs with the parameters given for that call.
      ScenarioTransformer.runScenario((TransformationHost) editor, scenarioName, parameters, transformFeedback);
    }
  }

  @Override
  public void runDefaultTransformationScenarios(Map<String, String> parameters, TransformationFeedback transformFeedback)
      throws TransformationScenarioNotFoundException {
    if (!(editor instanceof TransformationHost)) {
      WSEditor.super.runDefaultTransformationScenarios(parameters, transformFeedback);
    } else {
      // The default scenarios are chosen by ScenarioTransformer from the editor itself.
      ScenarioTransformer.runDefaultScenarios((TransformationHost) editor, parameters, transformFeedback);
    }
  }

  @Override
  public List<ITransformationScenarioInformation> getTransformationScenariosInformation() {
    // The scenario list follows the same rule: ScenarioTransformer for a TransformationHost, the
    // interface default otherwise.
    return editor instanceof TransformationHost ? ScenarioTransformer.getScenarioInformation((TransformationHost) editor)
        : WSEditor.super.getTransformationScenariosInformation();
  }

  @Override
  public void stopCurrentTransformationScenario() {
    // For an editor that is not a TransformationHost, stopping does nothing.
    if (editor instanceof TransformationHost) {
      ScenarioTransformer.cancelTransformations((TransformationHost) editor);
    }
  }

  /**
   * @return The scenario runner of the editor, <code>null</code> if it runs none.
   */
  public ScenarioInvoker getScenarioInvoker() {
    // Stored as given at construction; no other method of this class uses it.
    return scenarioInvoker;
  }

  /**
   * @return The editor.
   */
  public EditorBase getEditor() {
    return editor;
  }
}
