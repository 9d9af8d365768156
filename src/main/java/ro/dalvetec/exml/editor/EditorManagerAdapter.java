/*
 * Gives an empty body for every EditorManagerListener callback, so a listener that needs one
 * event, such as editorSaved, can extend this class and override only that method. A method added
 * to the listener interface needs an empty body here as well, or this class no longer compiles.
 */
package ro.dalvetec.exml.editor;

import java.net.URL;

/**
 * An {@link EditorManagerListener} that does nothing: extend it and override what is needed.
 */
public class EditorManagerAdapter implements EditorManagerListener {

  @Override
  public void editorOpened(EditorInstance instance) {
  }

  @Override
  public void editorClosed(EditorInstance instance) {
  }

  @Override
  public void editorReloaded(EditorInstance instance) {
  }

  @Override
  public void editorActivated(EditorInstance instance) {
  }

  @Override
  public void editorSelected(BaseEditor activeEditor) {
  }

  @Override
  public void baseEditorActivated(BaseEditor baseEditor) {
  }

  @Override
  public void editorSaved(URL editorLocation) {
  }

  @Override
  public void editorRelocated(EditorInstance instance, URL oldLocation) {
  }
}
