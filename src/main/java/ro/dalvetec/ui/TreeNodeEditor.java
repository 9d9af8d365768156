/*
 * Runs in-place editing of tree nodes on top of DefaultTreeCellEditor, with the choices left to
 * subclasses. Subclasses decide whether the selected node may be edited, the text put into the
 * field and the icon shown beside it. getTreeCellEditorComponent fills the field after the
 * superclass has built it. determineOffset then moves the field right of the chosen icon.
 * refreshEditorComponent must be called once editing has started, because it works on the
 * editingComponent field that the superclass sets.
 */
package ro.dalvetec.ui;

import java.awt.Component;
import java.io.File;
import java.util.EventObject;

import javax.swing.Icon;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Edits the name of a tree node in place. Subclasses say which nodes can be edited, the text
 * that is edited and the icon shown while editing.
 */
public abstract class TreeNodeEditor extends DefaultTreeCellEditor {

  /**
   * @param tree The tree.
   * @param renderer The renderer of the tree.
   */
  public TreeNodeEditor(JTree tree, DefaultTreeCellRenderer renderer) {
    super(tree, renderer);
  }

  /**
   * @param object The node.
   * @return The text the user edits.
   */
  public abstract String getEditableText(Object object);

  /**
   * @param value The node.
   * @param isSelected <code>true</code> if the node is selected.
   * @return The icon shown beside the editor.
   */
  public abstract Icon getEditingIcon(Object value, boolean isSelected);

  /**
   * @param value The node.
   * @return <code>true</code> if the node can be edited.
   */
  public abstract boolean isEditableValue(Object value);

  /**
   * @param value The node.
   * @return The file behind the edited node, <code>null</code> if none.
   */
  protected abstract File getEditedFile(Object value);

  @Override
  public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected,
      boolean expanded, boolean leaf, int row) {
    // The superclass creates the editor and sets editingComponent. Its text is then replaced by
    // getEditableText, so the field shows the subclass's text rather than the node's string form.
    Component c = super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
    if (editingComponent instanceof JTextField) {
      ((JTextField) editingComponent).setText(getEditableText(value));
    }
    return c;
  }

  @Override
  protected void determineOffset(JTree tree, Object value, boolean isSelected, boolean expanded,
      boolean leaf, int row) {
    super.determineOffset(tree, value, isSelected, expanded, leaf, row);
    // A null icon keeps the icon and offset the superclass chose. Otherwise the field starts at
    // the icon width plus the renderer's gap: a 16-pixel icon with a 4-pixel gap puts the text at
    // 20.
    Icon icon = getEditingIcon(value, isSelected);
    if (icon != null) {
      editingIcon = icon;
      offset = renderer.getIconTextGap() + icon.getIconWidth();
    }
  }

  @Override
  public boolean isCellEditable(EventObject event) {
    // The superclass first decides from the event, such as a click count or timer. Only when it
    // says yes is the node checked, and that node is the current selection, not the node under the
    // event. With no selection, the superclass's answer stands.
    boolean editable = super.isCellEditable(event);
    if (editable && tree != null && tree.getSelectionPath() != null) {
      editable = isEditableValue(tree.getSelectionPath().getLastPathComponent());
    }
    return editable;
  }

  /**
   * Prepares the editor component after editing started: the whole text is selected.
   */
  public void refreshEditorComponent() {
    // Before editing starts, editingComponent is not a text field set up for this node, so the
    // call does nothing. After it starts, the whole text is selected, so typing replaces it.
    if (editingComponent instanceof JTextField) {
      ((JTextField) editingComponent).selectAll();
      editingComponent.requestFocusInWindow();
    }
  }

  /**
   * Ends the editing and keeps the edited text.
   */
  public void finishEditing() {
    // stopCellEditing keeps the typed value and ends editing, unlike cancelCellEditing, which
    // drops it.
    stopCellEditing();
  }

  /**
   * @return <code>true</code>: editing interrupted by the tree (another node selected) keeps
   *         the edited text.
   */
  public boolean invokesStopCellEditing() {
    return true;
  }
}
