/*
 * Menu action that asks the viewport to show its content-completion proposals at the caret. The
 * protected constructor lets subclasses such as TableInsertAction reuse this behaviour under
 * another name.
 */
package ro.dalvetec.ecss.component.ui.actions.common;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import ro.dalvetec.ecss.component.TagModel;
import ro.dalvetec.i18n.I18nManager;

/**
 * Inserts an element at the caret: the viewport proposes the elements allowed there.
 */
@SuppressWarnings("serial")
public class NodeInsertAction extends AbstractAction {
  /**
   * The viewport.
   */
  protected final TagModel editor;

  /**
   * @param editor The viewport.
   */
  public NodeInsertAction(TagModel editor) {
    this(editor, I18nManager.getTranslator().getString("Insert"));
  }

  /**
   * @param editor The viewport.
   * @param name The name of the action.
   */
  protected NodeInsertAction(TagModel editor, String name) {
    super(name);
    this.editor = editor;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Nothing is inserted directly here; the ActionEvent is ignored and the viewport takes over.
    editor.showContentCompletion();
  }
}
