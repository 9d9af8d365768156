package ro.dalvetec.exml.editor.jsonanchor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;

import org.json.JSONPointer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.document.SyntaxDocumentBase;
import ro.dalvetec.json.diagram.model.DiagramNode;
import ro.dalvetec.outline.LiveTreeModel;
import ro.dalvetec.outline.tree.LiveTreeNode;

/**
 * Static helpers for JSON pointers in "#/a/0" form and for escaping their tokens.
 */
public class JsonPointerUtil {

  /**
   * Constructor
   */
  private JsonPointerUtil() {
    // Empty constructor
  }

  /**
   * Get the JSON pointer at caret position.
   *
   * @param documentModel The document model.
   * @param caretOffset The caret offset where the pointer should be computed.
   *
   * @return JSON pointer at caret position.
   */
  public static String getJsonPointerAt(SyntaxDocumentBase documentModel, int caretOffset) {
    return getJsonPointerAtOffset(documentModel, caretOffset, true, true);
  }

  private static final Logger logger = LoggerFactory.getLogger(JsonPointerUtil.class.getName());

  /**
   * Get the JSON pointer at given offset.
   *
   * @param documentModel The document model.
   * @param offset The offset where the pointer should be computed.
   * @param withIndexes Flag passed to the live tree node lookup.
   * @param withAttributes Flag passed to the live tree node lookup.
   *
   * @return JSON pointer at caret position.
   */
  public static String getJsonPointerAtOffset(SyntaxDocumentBase documentModel, int offset, boolean withIndexes, boolean withAttributes) {
    // documentModel must be non-null. A null live tree yields "#", since no path items are
    // collected.
    LiveTreeModel tree = documentModel.getLiveTreeModel();
    List pathItems = new ArrayList();
    try {
      if (tree != null) {
        LiveTreeNode endNode = (LiveTreeNode) tree.getNodeAt(documentModel.getLineOfOffset(offset), documentModel.getColumnOfOffset(offset), withIndexes, withAttributes);
        LiveTreeNode prevNode = null;
        // Walks from the node at the offset up to the root, inserting each step at the front so
        // the list ends up in root-to-leaf order.
        while (endNode != null) {
          String nodeName = endNode.getName();
          String nodeValue = endNode.getValue();
          if (13 == endNode.getType()) {
            // is an array
            if (prevNode != null) {
              // The child position is lowered by one to give the 0-based pointer index.
              int index = tree.getChildPosition(endNode, prevNode, false, true);
              pathItems.add(0, String.valueOf(index - 1));
            }
            // Array and object nodes whose value is just "[" or "{" add no name step. Other array
            // and object nodes, and attribute nodes, add their name.
            if (!"[".equals(nodeValue)) {
              pathItems.add(0, unescapeToken(nodeName));
            }
          } else if (15 == endNode.getType()) {
            // is an attribute
            pathItems.add(0, unescapeToken(nodeName));
          } else if (11 == endNode.getType()) {
            // is an element 
            if (!"{".equals(nodeValue)) {
              pathItems.add(0, unescapeToken(nodeName));
            }
          }
          prevNode = endNode;
          endNode = (LiveTreeNode) endNode.getParent();
        }
      }
    } catch (BadLocationException e) {
      if (logger.isDebugEnabled()) {
        logger.debug("Invalid caret position: {}", offset);
      }
      return null;
    }
    // Names were unescaped above because JSONPointer escapes "~" and "/" itself when printing. For
    // the root this returns "#".
    JSONPointer pointer = new JSONPointer(pathItems);
    return "#" + pointer.toString(); //$NON-NLS-1$
  }

  /**
   * Unescape a token from a JSON pointer.
   * 
   * @param token The token to unescape
   * 
   * @return The unescaped token.
   */
  public static String unescapeToken(String token) {
    // Inverse of escapeToken: pointer unescaping first, then the backslash escapes are undone.
    return JSONPointer.unescape(token).replace("\\\\", "\\").replace("\\\"", "\"");
  }

  /**
   * Escape a token  to conform to the JSON pointer specification.
   * 
   * @param token The token to escape
   * 
   * @return The escaped token.
   */
  public static String escapeToken(String token) {
    // Pointer escaping runs first. Backslashes are doubled before quotes get theirs, so the added
    // backslashes are not doubled again. Example: a/b"c becomes a~1b\"c.
    return JSONPointer.escape(token).replace("\\", "\\\\").replace("\"", "\\\"");
  }

  /**
   * Get the JSON pointer for the given node 
   * 
   * @param node The node.
   * 
   * @return The JSON pointer for the given node.
   */
  public static String getNodePointer(DiagramNode node) {
    return "#" + node.getPointer().toString();
  }
}
