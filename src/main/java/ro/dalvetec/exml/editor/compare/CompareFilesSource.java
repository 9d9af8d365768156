/*
 * Gathers the comparison panels of the diff editors that have already been created, so that the
 * forwarder base class can work over them. The superclass gets null and the editor manager is
 * kept. Each call to getDiffFiles walks all editors again, so the result matches the editors open
 * at the time of the call.
 */
package ro.dalvetec.exml.editor.compare;

import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.diff.ui.DiffFileForwarder;
import ro.dalvetec.diff.ui.files.ComparisonFilesBase;
import ro.dalvetec.exml.editor.EditorManager;
import ro.dalvetec.exml.editor.BaseEditor;
import ro.dalvetec.exml.editor.EditorInstance;

/**
 * Provides the comparison components of the open diff editors.
 */
public class CompareFilesSource extends DiffFileForwarder {
  private final EditorManager editorContainer;


  /**
   * Constructor.
   * 
   * @param editorContainer The editor container.
   */
  public CompareFilesSource(EditorManager editorContainer) {
    super(null);
    this.editorContainer = editorContainer;
  }

  
  @Override
  protected Iterable<ComparisonFilesBase> getDiffFiles() {
    List<ComparisonFilesBase> list = new ArrayList<>();
    for (EditorInstance editor: editorContainer.getAllEditors()) {
      // Editors whose component has not been created yet are skipped, so they add no panel.
      if (editor.isEditorCreated()) {
        BaseEditor baseEditor = editor.getEditor(false);
        if (baseEditor instanceof DiffEditor) {
          list.add(((DiffEditor) baseEditor).getDiffPanel());
        }
      }
    }
    return list;
  }

}
