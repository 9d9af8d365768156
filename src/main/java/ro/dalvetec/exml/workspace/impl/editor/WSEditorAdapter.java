package ro.dalvetec.exml.workspace.impl.editor;

import java.net.URL;

import ro.dalvetec.exml.editor.BaseEditor;
import ro.dalvetec.exml.editor.EditorBase;
import ro.dalvetec.exml.workspace.api.editor.ScenarioInvoker;
import ro.dalvetec.exml.workspace.api.editor.WSEditor;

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
    return pagesHolder instanceof BaseEditor ? ((BaseEditor) pagesHolder).getCurrentPageID() : null;
  }

  /**
   * @return The scenario runner of the editor, <code>null</code> if it runs none.
   */
  public ScenarioInvoker getScenarioInvoker() {
    return scenarioInvoker;
  }

  /**
   * @return The editor.
   */
  public EditorBase getEditor() {
    return editor;
  }
}
