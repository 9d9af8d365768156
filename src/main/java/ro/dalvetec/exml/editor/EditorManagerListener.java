package ro.dalvetec.exml.editor;

import java.net.URL;

/**
 * Receives the changes of the editors of an {@link EditorManager}.
 */
public interface EditorManagerListener {

  /**
   * @param instance The opened editor.
   */
  void editorOpened(EditorInstance instance);

  /**
   * @param instance The closed editor.
   */
  void editorClosed(EditorInstance instance);

  /**
   * @param instance The reloaded editor.
   */
  void editorReloaded(EditorInstance instance);

  /**
   * @param instance The activated editor.
   */
  void editorActivated(EditorInstance instance);

  /**
   * @param activeEditor The selected editor, <code>null</code> if none.
   */
  void editorSelected(BaseEditor activeEditor);

  /**
   * @param baseEditor The activated editor.
   */
  void baseEditorActivated(BaseEditor baseEditor);

  /**
   * @param editorLocation The location of the saved editor.
   */
  void editorSaved(URL editorLocation);

  /**
   * @param instance The editor whose location changed.
   * @param oldLocation The old location.
   */
  void editorRelocated(EditorInstance instance, URL oldLocation);
}
