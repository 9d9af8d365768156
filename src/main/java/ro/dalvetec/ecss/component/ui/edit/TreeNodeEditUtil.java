/*
 * Editing helpers for trees whose selected paths end in document nodes. isNodeProtected decides
 * whether a node may be changed at all. createClipboardObject turns the selected nodes into one
 * fragment spanning all of them and deletes that span for a cut. Unlike EditOperations.cutOrCopy,
 * it reads nodes from the tree selection and builds no plain text.
 */
package ro.dalvetec.ecss.component.ui.edit;

import javax.swing.JTree;
import javax.swing.text.BadLocationException;
import javax.swing.tree.TreePath;

import ro.dalvetec.ecss.component.AuthorClipboardObject;
import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.extensions.api.InvalidEditException;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocumentFragment;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.exml.editor.xmleditor.XmlEditorComponent;
import ro.dalvetec.i18n.I18nManager;

/**
 * Edits of the nodes shown in a tree of a document (the DITA Maps Manager, the outline).
 */
public class TreeNodeEditUtil {

  private TreeNodeEditUtil() {
  }

  /**
   * A node is protected when its document may not be changed: the editor is read-only, or it is
   * the document node itself.
   *
   * @param editorComponent The editor of the document, <code>null</code> if none.
   * @param node The node.
   * @return <code>true</code> if the node may not be edited.
   */
  public static boolean isNodeProtected(XmlEditorComponent editorComponent, AuthorNode node) {
    // A null node counts as protected; a null editor component does not protect a node by itself.
    return node == null
        || node.getType() == AuthorNode.NODE_TYPE_DOCUMENT
        || (editorComponent != null && !editorComponent.isEditable());
  }

  /**
   * Copies the selected nodes of a tree, from the start of the first to the end of the last
   * selected node, and deletes them for a cut.
   *
   * @param tree The tree, its selected paths end in nodes of the document.
   * @param controller The controller of the document.
   * @param cut <code>true</code> to delete the nodes.
   * @return The content, <code>null</code> when nothing is selected.
   * @throws BadLocationException If a node is not in the content.
   * @throws InvalidEditException If a node to cut may not be edited.
   */
  public static AuthorClipboardObject createClipboardObject(JTree tree, AuthorDocumentController2 controller,
      boolean cut) throws BadLocationException, InvalidEditException {
    TreePath[] paths = tree.getSelectionPaths();
    // With no selection, the method returns before anything is read from or changed in the
    // document.
    if (paths == null || paths.length == 0) {
      return null;
    }
    int start = Integer.MAX_VALUE;
    int end = -1;
    for (TreePath path : paths) {
      // Each path must end in an AuthorNode; any other component makes the cast throw.
      AuthorNode node = (AuthorNode) path.getLastPathComponent();
      // Editability is checked before the node widens the span, and the first failure throws
      // before any deletion.
      if (cut && !controller.isEditable(node)) {
        throw new InvalidEditException(I18nManager.getTranslator().getString("Edit_Cut"),
            I18nManager.getTranslator().getString("Content_not_editable"), true, false);
      }
      // The span runs from the earliest start to the latest end, so content between selected nodes
      // is included.
      start = Math.min(start, node.getStartOffset());
      end = Math.max(end, node.getEndOffset());
    }
    AuthorDocumentFragment fragment = controller.createDocumentFragment(start, end);
    String xml = controller.serializeFragmentToXML(fragment);
    // The span is deleted only after the fragment and its XML exist, since the offsets are no
    // longer valid afterwards.
    if (cut) {
      controller.delete(start, end);
    }
    // The text part is null, so this object carries only the fragment and its XML.
    return new AuthorClipboardObject(fragment, xml, null);
  }
}
