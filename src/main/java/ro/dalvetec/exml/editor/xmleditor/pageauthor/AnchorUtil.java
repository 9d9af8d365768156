/*
 * Turns a document offset into a portable anchor and back again. createAnchor records, from the
 * outermost element down, each element's name and its 1-based position among same-name siblings,
 * and keeps the offset relative to the innermost element's start. getAnchorOffset replays that
 * path against a possibly different model by counting same-name element children at each level.
 * sameNameIndex computes the index in the same way, so the two sides agree.
 */
package ro.dalvetec.exml.editor.xmleditor.pageauthor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.text.BadLocationException;

import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.dom.AuthorDomDocument;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.node.AuthorParentNode;
import ro.dalvetec.exml.editor.xmleditor.XMLAnchor;
import ro.dalvetec.outline.PathItem;
import ro.dalvetec.outline.TokenIndexPath;

/**
 * Anchors that hold a place of an Author document by the element path to it, so the same place
 * can be found in another model of the same document.
 */
public final class AnchorUtil {

  private AnchorUtil() {
  }

  /**
   * @param controller The controller of the document.
   * @param offset An offset in the document.
   * @return The anchor: the element path to the node at the offset and the offset relative to
   *         the start of that node; <code>null</code> if no element holds the offset.
   */
  public static XMLAnchor createAnchor(AuthorDocumentController2 controller, int offset) {
    AuthorNode node;
    try {
      node = controller.getNodeAtOffset(offset);
    } catch (BadLocationException e) {
      // An offset the controller rejects yields no anchor instead of an exception.
      return null;
    }
    List<PathItem> items = new ArrayList<>();
    // Climbs from the node at the offset and stops at the first ancestor that is not an element,
    // such as the document node. If the node at the offset is not an element itself, nothing is
    // collected.
    for (AuthorNode n = node; n != null && n.getType() == AuthorNode.NODE_TYPE_ELEMENT; n = n.getParent()) {
      items.add(new PathItem(n.getName(), sameNameIndex(n)));
    }
    if (items.isEmpty()) {
      return null;
    }
    // Items were gathered innermost first; reversing puts the outermost element first, in the
    // order getAnchorOffset descends.
    Collections.reverse(items);
    TokenIndexPath path = new TokenIndexPath();
    for (PathItem item : items) {
      path.addPathItem(item);
    }
    XMLAnchor anchor = new XMLAnchor();
    anchor.setIndexPath(path);
    // The offset is stored relative to the innermost element's start, so it survives changes that
    // move the element as a whole.
    anchor.setRelativeOffset(offset - node.getStartOffset());
    return anchor;
  }

  /**
   * @param model The document.
   * @param anchor An anchor made with {@link #createAnchor(AuthorDocumentController2, int)}.
   * @return The offset the anchor holds in the document, -1 if its element is not there.
   */
  public static int getAnchorOffset(AuthorDomDocument model, XMLAnchor anchor) {
    // The descent starts at the document node, so the first path item is looked up among the
    // document's children.
    AuthorNode current = model;
    for (PathItem item : anchor.getIndexPath().getPathItems()) {
      AuthorNode next = null;
      if (current instanceof AuthorParentNode) {
        int count = 0;
        for (AuthorNode child : ((AuthorParentNode) current).getContentNodes()) {
          // count rises only for element children with the item's name, and namespaces are not
          // compared. For an item ("p", 2) among children p, div, p, the second p matches.
          if (child.getType() == AuthorNode.NODE_TYPE_ELEMENT && item.getName().equals(child.getName())
              && ++count == item.getIndex()) {
            next = child;
            break;
          }
        }
      }
      if (next == null) {
        return -1;
      }
      current = next;
    }
    // The stored relative offset is added back without checking it against the found element's
    // length.
    return current.getStartOffset() + anchor.getRelativeOffset();
  }

  /**
   * @return The 1 based index of the element among the sibling elements of the same name.
   */
  private static int sameNameIndex(AuthorNode element) {
    // The count starts at 1 and grows for each earlier sibling element with the same name. Among
    // children p, div, p, the last p gets 2. An element whose parent is not a parent node gets 1.
    int index = 1;
    AuthorNode parent = element.getParent();
    if (parent instanceof AuthorParentNode) {
      for (AuthorNode sibling : ((AuthorParentNode) parent).getContentNodes()) {
        if (sibling == element) {
          break;
        }
        if (sibling.getType() == AuthorNode.NODE_TYPE_ELEMENT && element.getName().equals(sibling.getName())) {
          index++;
        }
      }
    }
    return index;
  }
}
