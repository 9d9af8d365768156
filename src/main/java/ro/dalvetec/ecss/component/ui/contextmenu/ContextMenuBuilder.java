package ro.dalvetec.ecss.component.ui.contextmenu;

import java.awt.Point;

import javax.swing.Action;
import javax.swing.JMenuItem;

import ro.dalvetec.ecss.component.SelectionState;
import ro.dalvetec.ecss.component.TagModel;
import ro.dalvetec.ecss.component.ui.actions.common.ElementAction;
import ro.dalvetec.ecss.component.ui.actions.common.InnerElementAction;
import ro.dalvetec.ecss.component.ui.actions.common.NodeInsertAction;
import ro.dalvetec.ecss.component.ui.actions.common.OuterElementAction;
import ro.dalvetec.ecss.component.ui.actions.common.TableInsertAction;
import ro.dalvetec.ecss.component.ui.actions.common.TablePasteAction;
import ro.dalvetec.ecss.component.ui.context.ContextTarget;
import ro.dalvetec.ecss.dom.AuthorDomElement;
import ro.dalvetec.ecss.dom.AuthorDomNode;
import ro.dalvetec.ecss.extensions.api.attributes.AuthorAttributesDisplayFilter;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.node.AuthorParentNode;
import ro.dalvetec.exml.editor.ClipboardInfo;
import ro.dalvetec.exml.editor.SelectionInfo;
import ro.dalvetec.exml.editor.host.info.HostInfo;
import ro.dalvetec.ui.application.PopupMenu;
import ro.dalvetec.ui.application.menu.IApplicationMenu;

/**
 * Context menu utility operations.
 */
public class ContextMenuBuilder {
  /**
   * Create and populate a context menu for a node.
   * 
   * @param editor The editor to work with.
   * @param targetNode The target of the menu.
   * @param startNode The node the menu is for.
   * @param includeObjectSpecificItems Show items that are specific for the object at the given offset.
   * @param listener Listener to notify of completed edits.
   * @param hostInfo Information about the host.
   * @param filter Filter for attribute suggestion
   * @param selectionInfo Information about a text selection.
   * @param clipboardInfo Information about the clipboard.
   * @param event The point where the menu was invoked.
   * @return The menu to show, or <code>null</code> if it has no items.
   */
  public static PopupMenu createContextMenu(
      TagModel editor,
      ContextTarget targetNode,
      AuthorDomNode startNode,
      boolean includeObjectSpecificItems,
      EditListener listener,
      HostInfo hostInfo,
      AuthorAttributesDisplayFilter filter,
      SelectionInfo selectionInfo,
      ClipboardInfo clipboardInfo,
      Point event) {
    PopupMenu menu = new ContextMenu(new String[]{"Author"});
    populateMenu(
        menu, editor, targetNode, startNode, includeObjectSpecificItems, listener,
        hostInfo, filter, selectionInfo, clipboardInfo, true, event, false);
    // A menu with no components is returned as null, so callers can skip showing it.
    if (menu.getComponentCount() == 0) {
      menu = null;
    }
    return menu;
  }

  /**
   * Populate a menu with context menu items.
   * 
   * @param menu The menu to populate.
   * @param editor The editor this is used with.
   * @param targetNode The target of the menu.
   * @param startNode The node the menu is for.
   * @param includeObjectSpecificItems Show items that are specific for the object at the given offset.
   * @param listener Listener to notify of completed edits.
   * @param hostInfo Information about the host.
   * @param filter Filter for attribute suggestion.
   * @param selectionInfo Information about a text selection.
   * @param clipboardInfo Information about the clipboard.
   * @param showEditItems Show edit items.
   * @param event The point where the menu was invoked.
   * @param tableOperation Set to <code>true</code> for a table operation.
   */
  public static void populateMenu(
      IApplicationMenu menu,
      TagModel editor,
      ContextTarget targetNode,
      AuthorDomNode startNode,
      boolean includeObjectSpecificItems,
      EditListener listener,
      HostInfo hostInfo,
      AuthorAttributesDisplayFilter filter,
      SelectionInfo selectionInfo,
      ClipboardInfo clipboardInfo,
      boolean showEditItems,
      Point event, boolean tableOperation) {

    // parentEditable gates cut, paste, edit and comment items. A node with no parent counts as
    // editable. A parent of type 2 is never editable. Any other parent node takes its editability
    // from its stylesheet styles.
    AuthorNode parent = startNode.getParent();
    boolean parentEditable = true;
    if (parent != null) {
      if (parent.getType() == AuthorNode.NODE_TYPE_DOCUMENT) {
        parentEditable = false;
      } else if (parent instanceof AuthorParentNode) {
        parentEditable = editor.getStyleSheet()
            .getStyles(((AuthorParentNode) parent)).isEditable();
      }
    }
    // Type 0 is handled as an element: startNode is cast to AuthorDomElement and AuthorElement
    // below.
    if (startNode.getType() == AuthorNode.NODE_TYPE_ELEMENT) {
      if (showEditItems) {
        Action a = null;
        a = new AddAttributeAction(
            editor, (AuthorDomElement) startNode, event, listener, hostInfo, filter);
        // Both attribute actions are always added, but they are enabled only when object-specific
        // items are requested.
        a.setEnabled(includeObjectSpecificItems);
        JMenuItem addAttribute = menu.add(a);
        a = new ElementAttributesAction(editor, (AuthorElement) startNode);
        a.setEnabled(includeObjectSpecificItems);
        menu.add(a);
        // menu.add can return null. The separator follows only when the add-attribute item was
        // really added.
        if (addAttribute != null) {
          menu.addSeparator();
        }
      }
      if (includeObjectSpecificItems) {
        menu.add(new ElementAction(startNode, editor, tableOperation ? null : event));
      }
      // Inner and outer element actions need a parent, and they are skipped when that parent has
      // type 2.
      if (includeObjectSpecificItems && startNode.getParent() != null) {
        if (startNode.getParent().getType() != AuthorNode.NODE_TYPE_DOCUMENT) {
          menu.add(new InnerElementAction(startNode, editor, tableOperation ? null : event));
          menu.add(new OuterElementAction(startNode, editor, tableOperation ? null : event));
        }
      }
    }
    // A separator goes before the clipboard group only if something precedes it, so the menu never
    // starts with a separator.
    if (menu.getMenuComponentCount() > 0) {
      menu.addSeparator();
    }
    Action a = null;
    a = new CutCopyAction(editor, startNode, true, listener);
    // Cut needs an editable parent. Copy, alternate copy and markdown copy are added always
    // enabled.
    a.setEnabled(parentEditable);
    menu.add(a);
    menu.add(new CutCopyAction(editor, startNode, false, listener));
    menu.add(new AlternateCopyAction(editor, startNode, listener));
    menu.add(new CopyAsMarkdownAction(editor, startNode, listener));

    Action action = null;
    if (tableOperation) {
      action = new TablePasteAction(
          editor, selectionInfo, clipboardInfo);
    } else {
      action = new PasteAction(
          editor,
          startNode, PasteAction.AT_CARET, listener, selectionInfo, clipboardInfo);
    }
    // This first paste stays enabled whenever there is a selection, even under a non-editable
    // parent.
    action.setEnabled(SelectionState.hasSelection(editor) || parentEditable);
    menu.add(action);

    // The other two paste variants need an editable parent, whether or not there is a selection.
    action = new PasteAction(
        editor, startNode, PasteAction.BEFORE, listener, selectionInfo, clipboardInfo);
    action.setEnabled(parentEditable);
    menu.add(action);
    action = new PasteAction(
        editor, startNode, PasteAction.AFTER, listener, selectionInfo, clipboardInfo);
    action.setEnabled(parentEditable);
    menu.add(action);

    if (tableOperation) {
      menu.addSeparator();
    }
    NodeInsertAction insertAction = new NodeInsertAction(editor);
    // Insert actions are disabled while a selection exists and when object-specific items are off.
    insertAction.setEnabled(!SelectionState.hasSelection(editor) && includeObjectSpecificItems);
    menu.add(insertAction);
    if (tableOperation) {
      TableInsertAction tableInsertAction = new TableInsertAction(editor);
      tableInsertAction.setEnabled(!SelectionState.hasSelection(editor) && includeObjectSpecificItems);
      menu.add(tableInsertAction);
    }

    // Edit, comment and options items are never offered for a start node of type 2.
    if (startNode.getType() != AuthorNode.NODE_TYPE_DOCUMENT) {
      if (showEditItems) {
        if (parentEditable) {
          menu.add(new EditNodeAction(editor, startNode, listener));
          menu.addSeparator();
          menu.add(new ToggleCommentAction(editor, startNode, listener));
        }
        if (startNode.getType() == AuthorNode.NODE_TYPE_ELEMENT && includeObjectSpecificItems) {
          // When the edit and comment items were skipped, no separator precedes this point, so one
          // is added here.
          if (!parentEditable) {
            menu.addSeparator();
          }
          menu.add(new ElementOptionsAction(editor, startNode, listener));
        }
      }
    }
  }
}
