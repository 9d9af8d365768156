package ro.dalvetec.exml.editor.validate;

import ro.dalvetec.ui.highlight.HighlightType;

/**
 * An editor page that shows the problems found by the validation.
 */
public interface ValidationEditorPage {

  /**
   * Clears the problems shown in a highlight layer.
   *
   * @param type The highlight layer.
   */
  void clearErrorsList(HighlightType type);
}
