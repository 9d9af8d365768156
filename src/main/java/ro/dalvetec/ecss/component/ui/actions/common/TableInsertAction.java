/*
 * Reuses NodeInsertAction unchanged and only gives it the Table_insert name, so it too opens
 * content completion at the caret.
 */
package ro.dalvetec.ecss.component.ui.actions.common;

import ro.dalvetec.ecss.component.TagModel;
import ro.dalvetec.i18n.I18nManager;

/**
 * Inserts table content (rows, columns) at the caret, from the elements proposed there.
 */
@SuppressWarnings("serial")
public class TableInsertAction extends NodeInsertAction {

  /**
   * @param editor The viewport.
   */
  public TableInsertAction(TagModel editor) {
    super(editor, I18nManager.getTranslator().getString("Table_insert"));
  }
}
