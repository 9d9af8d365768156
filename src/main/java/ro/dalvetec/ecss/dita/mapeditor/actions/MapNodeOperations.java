/*
 * Static helpers behind the Maps Manager actions. moveNodes checks that the selection is a run of
 * consecutive sibling elements and computes a target offset for the chosen direction. It then
 * moves the run as one fragment inside a compound edit and selects it again. editProperties builds
 * a dialog of text fields from a fixed attribute list plus the element's own attributes. It hands
 * those fields to applyProperties, which writes back only changed values. value turns missing
 * attributes into the empty string so that both sides compare equal.
 */
package ro.dalvetec.ecss.dita.mapeditor.actions;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.dita.mapeditor.model.MapEditorSession;
import ro.dalvetec.ecss.dita.mapeditor.tree.DitaMapTree;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocumentFragment;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.node.AuthorParentNode;
import ro.dalvetec.exml.editor.xmleditor.XMLEditorPanel;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * The work of the DITA Maps Manager actions on map nodes: moving, the properties dialog, the
 * insertion anchor and the labels of the map elements.
 */
public final class MapNodeOperations {
  /**
   * Moves the nodes before their previous sibling.
   */
  public static final int UP = 1;
  /**
   * Moves the nodes after their next sibling.
   */
  public static final int DOWN = 2;
  /**
   * Makes the nodes the last children of their previous sibling.
   */
  public static final int DEMOTE = 4;
  /**
   * Moves the nodes after their parent.
   */
  public static final int PROMOTE = 8;

  /**
   * The attributes always offered by the properties dialog.
   */
  private static final String[] PROPERTIES = {"href", "navtitle", "keys", "keyref", "format", "scope", "type"};

  private static final Logger logger = LoggerFactory.getLogger(MapNodeOperations.class.getName());
  private static final Translator messages = I18nManager.getTranslator();

  private MapNodeOperations() {
  }

  /**
   * Moves the selected map nodes. They must be sibling elements that follow each other.
   *
   * @param host The selection of the Maps Manager.
   * @param direction {@link #UP}, {@link #DOWN}, {@link #DEMOTE} or {@link #PROMOTE}.
   * @param checkOnly <code>true</code> only to tell if the move is possible.
   * @return <code>true</code> if the move is possible (and, unless checking, was made).
   */
  public static boolean moveNodes(MapEditorSession host, int direction, boolean checkOnly) {
    if (host == null || host.getDocumentController() == null) {
      return false;
    }
    AuthorDocumentController2 controller = host.getDocumentController();
    AuthorNode[] selected = host.getSelectedNodes(true);
    if (selected == null || selected.length == 0) {
      return false;
    }
    // Sorted on a clone, so the session's array keeps its order and nodes[0] is the first node of
    // the run in document order.
    AuthorNode[] nodes = selected.clone();
    Arrays.sort(nodes, Comparator.comparingInt(AuthorNode::getStartOffset));
    AuthorNode parent = nodes[0].getParent();
    // The run must sit inside an editable element; nodes directly under the document root never
    // move.
    if (!(parent instanceof AuthorParentNode) || parent.getType() == AuthorNode.NODE_TYPE_DOCUMENT
        || !controller.isEditable(parent)) {
      return false;
    }
    // Only element children count as siblings, so text between elements neither breaks the run nor
    // counts as a step for UP or DOWN.
    List<AuthorNode> siblings = new ArrayList<>();
    for (AuthorNode n : ((AuthorParentNode) parent).getContentNodes()) {
      if (n.getType() == AuthorNode.NODE_TYPE_ELEMENT) {
        siblings.add(n);
      }
    }
    int first = siblings.indexOf(nodes[0]);
    for (int i = 0; i < nodes.length; i++) {
      // Each node must have the same parent and follow the previous node among the element
      // siblings. For example, with first at 2 the others must be at 3, 4 and so on; any gap or
      // other parent refuses the move.
      if (nodes[i].getParent() != parent || siblings.indexOf(nodes[i]) != first + i) {
        return false;
      }
    }
    int last = first + nodes.length - 1;
    int start = nodes[0].getStartOffset();
    int end = nodes[nodes.length - 1].getEndOffset();
    // End offsets are inclusive, so a run from 20 to 39 spans 20 offsets.
    int length = end - start + 1;
    int target;
    switch (direction) {
      case UP:
        if (first == 0) {
          return false;
        }
        // Inserting at the previous sibling's start puts the run before it. That offset lies below
        // start, so deleting the run does not shift it.
        target = siblings.get(first - 1).getStartOffset();
        break;
      case DOWN:
        if (last == siblings.size() - 1) {
          return false;
        }
        // The offset is counted after the run is deleted. With the run at 20..29 and the next
        // sibling at 30..39, length is 10 and target is 30, which falls just after that sibling
        // once it has moved to 20..29.
        target = siblings.get(last + 1).getEndOffset() + 1 - length;
        break;
      case DEMOTE:
        if (first == 0) {
          return false;
        }
        // Before the end marker of the previous sibling: its last child.
        target = siblings.get(first - 1).getEndOffset();
        break;
      case PROMOTE:
        if (parent.getParent() == null || parent.getParent().getType() == AuthorNode.NODE_TYPE_DOCUMENT) {
          return false;
        }
        // After the deletion the parent ends length offsets earlier, so parent end + 1 - length
        // lands just after its end marker. This makes the run the parent's following siblings; a
        // parent directly under the document root cannot be left.
        target = parent.getEndOffset() + 1 - length;
        break;
      default:
        return false;
    }
    if (checkOnly) {
      return true;
    }
    // Copy, delete and insert form one compound edit, so a single undo restores the run. A
    // BadLocationException cancels the edit, and the move reports false.
    controller.beginCompoundEdit();
    try {
      AuthorDocumentFragment fragment = controller.createDocumentFragment(start, end);
      controller.delete(start, end);
      controller.insertFragment(target, fragment);
      controller.endCompoundEdit();
    } catch (BadLocationException e) {
      controller.cancelCompoundEdit();
      logger.warn(e, e);
      return false;
    }
    // The moved nodes are selected again.
    try {
      List<AuthorNode> moved = new ArrayList<>();
      // target + 1 lies just inside the start of the first moved node, which now begins at target.
      AuthorNode firstMoved = controller.getNodeAtOffset(target + 1);
      if (firstMoved != null && firstMoved.getParent() instanceof AuthorParentNode) {
        List<AuthorNode> newSiblings = ((AuthorParentNode) firstMoved.getParent()).getContentNodes();
        int index = newSiblings.indexOf(firstMoved);
        // From that node on, every sibling that starts before target + length belongs to the run.
        // In the UP case, run 20..39 moved to target 10 takes 10..29, so the siblings starting
        // below 30 are selected. If the node is not among its parent's children, index is -1 and
        // an empty selection is set.
        for (int i = index; i >= 0 && i < newSiblings.size() && newSiblings.get(i).getStartOffset() < target + length; i++) {
          moved.add(newSiblings.get(i));
        }
        host.setSelectedNodes(moved.toArray(new AuthorNode[0]));
      }
    } catch (BadLocationException e) {
      // A failed lookup only skips reselection; the move has already happened, so true is still
      // returned.
      logger.debug(e, e);
    }
    return true;
  }

  /**
   * Edits the attributes of the selected map node in a dialog.
   *
   * @param tree The Maps Manager tree.
   * @param xmlEditor The editor panel the dialog shows over, may be <code>null</code>.
   */
  public static void editProperties(DitaMapTree tree, XMLEditorPanel xmlEditor) {
    AuthorNode[] nodes = tree.getSelectedNodes(false);
    // Only a single selected element is edited; any other selection opens no dialog.
    if (nodes == null || nodes.length != 1 || nodes[0].getType() != AuthorNode.NODE_TYPE_ELEMENT) {
      return;
    }
    AuthorElement element = (AuthorElement) nodes[0];
    Map<String, JTextField> fields = new LinkedHashMap<>();
    for (String name : PROPERTIES) {
      // The fixed attributes come first, in PROPERTIES order, and the LinkedHashMap keeps that
      // order for the dialog rows.
      fields.put(name, new JTextField(value(element, name), 30));
    }
    for (int i = 0; i < element.getAttributesCount(); i++) {
      String name = element.getAttributeAtIndex(i);
      // computeIfAbsent adds the element's other attributes after them, without duplicating a
      // fixed one.
      fields.computeIfAbsent(name, n -> new JTextField(value(element, n), 30));
    }
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);
    c.anchor = GridBagConstraints.WEST;
    c.gridy = 0;
    for (Map.Entry<String, JTextField> entry : fields.entrySet()) {
      c.gridx = 0;
      panel.add(new JLabel(entry.getKey() + ":"), c);
      c.gridx = 1;
      panel.add(entry.getValue(), c);
      c.gridy++;
    }
    // The dialog is placed over the editor panel when there is one, and otherwise over the tree.
    Component parent = xmlEditor != null ? xmlEditor.getComponent() : tree;
    int answer = JOptionPane.showConfirmDialog(parent, panel, messages.getString("Edit_properties"),
        JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    if (answer == JOptionPane.OK_OPTION) {
      AuthorDocumentController2 controller = tree.getTreeModel().getEditorAccess().getController();
      applyProperties(controller, element, fields);
    }
  }

  /**
   * Sets the changed attributes; an emptied field removes its attribute.
   */
  static void applyProperties(AuthorDocumentController2 controller, AuthorElement element,
      Map<String, JTextField> fields) {
    controller.beginCompoundEdit();
    try {
      for (Map.Entry<String, JTextField> entry : fields.entrySet()) {
        String name = entry.getKey();
        // Trimmed text is compared with value, where a missing attribute reads as empty. A blank
        // field for an absent attribute therefore makes no call at all.
        String newValue = entry.getValue().getText().trim();
        if (!newValue.equals(value(element, name))) {
          if (newValue.isEmpty()) {
            controller.removeAttribute(name, element);
          } else {
            controller.setAttribute(name, new AttrValue(newValue), element);
          }
        }
      }
    } finally {
      // finally ends the compound edit even if a setter throws, so the controller is never left
      // inside an open edit.
      controller.endCompoundEdit();
    }
  }

  private static String value(AuthorElement element, String name) {
    AttrValue value = element.getAttribute(name);
    // A missing attribute and an attribute with a null value both read as the empty string.
    return value != null && value.getValue() != null ? value.getValue() : "";
  }

  /**
   * @param selected The selected node, may be <code>null</code>.
   * @param asChild <code>true</code> when the new nodes go inside the anchor, <code>false</code>
   *          next to it; the anchor is the same node for both.
   * @return The node the insertion is relative to: the selected node, <code>null</code> if none.
   */
  public static AuthorNode getInsertAnchor(AuthorNode selected, boolean asChild) {
    return selected;
  }

  /**
   * @param elementName The name of a map element.
   * @return The label shown for it.
   */
  public static String getLabel(String elementName) {
    // The element name itself is the message key.
    return messages.getString(elementName);
  }
}
