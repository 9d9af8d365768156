/*
 * Context-menu action that selects a whole node, markup included, using the node, viewport and
 * location fixed at construction. Subclasses reuse the protected constructor to give their own
 * name, and override actionPerformed to choose other bounds.
 */
package ro.dalvetec.ecss.component.ui.actions.common;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import ro.dalvetec.ecss.component.TagModel;
import ro.dalvetec.ecss.dom.AuthorDomNode;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * Selects the element the context menu was invoked on, with its markup.
 */
@SuppressWarnings("serial")
public class ElementAction extends AbstractAction {
  /**
   * The messages.
   */
  protected static final Translator messages = I18nManager.getTranslator();
  /**
   * The node.
   */
  protected final AuthorDomNode node;
  /**
   * The viewport.
   */
  protected final TagModel editor;
  /**
   * Where the menu was invoked, <code>null</code> for a table operation.
   */
  protected final Point location;

  /**
   * @param node The node.
   * @param editor The viewport.
   * @param location Where the menu was invoked, may be <code>null</code>.
   */
  public ElementAction(AuthorDomNode node, TagModel editor, Point location) {
    this(messages.getString("Select_element"), node, editor, location);
  }

  /**
   * @param name The name of the action.
   * @param node The node.
   * @param editor The viewport.
   * @param location Where the menu was invoked, may be <code>null</code>.
   */
  protected ElementAction(String name, AuthorDomNode node, TagModel editor, Point location) {
    super(name);
    this.node = node;
    this.editor = editor;
    this.location = location;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // The plus one takes the node's end offset itself into the selection, so both its start and
    // end positions are covered; InnerElementAction leaves both out. The location is not used
    // here.
    editor.getSelectionModel().setSelection(node.getStartOffset(), node.getEndOffset() + 1);
  }
}
