package com.valtevik.editor.editors.yaml;

import com.valtevik.editor.editors.EditorConfiguration;
import com.valtevik.editor.editors.support.EditorSupport;

/**
 * Factory for creating the editor support utility for YAML.
 */
public class YAMLSupportFactory extends EditorConfiguration {

  /**
   * Constructor.
   * 
   * @param editor The text editor.
   */
  public YAMLSupportFactory(YAMLTextEditor editor) {
    super(editor, false);
  }

  @Override
  protected EditorSupport createSupport() {
    // The cast requires the configured editor to be a YAMLTextEditor.
    return new YAMLEditorSupport((YAMLTextEditor) this.editor);
  }
}
