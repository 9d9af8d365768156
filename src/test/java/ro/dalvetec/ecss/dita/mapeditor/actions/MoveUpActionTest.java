/*
 * Drives the move-up and demote actions over a map of two topicrefs. The controller stub logs each
 * delete and insert instead of changing the document. A session stub hands the actions the current
 * selection and that controller. Because nothing is really edited, each action sees the original
 * offsets, so both expected edit lists are worked out from the same layout.
 */
package ro.dalvetec.ecss.dita.mapeditor.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.dita.mapeditor.model.MapEditorSession;
import ro.dalvetec.ecss.dom.AuthorDomDocument;
import ro.dalvetec.ecss.dom.AuthorDomElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * Reorganising map nodes from the DITA Maps Manager.
 */
public class MoveUpActionTest {

  /**
   * With topicrefs A and B, B selected: Move up puts B before A, Demote puts B inside A; A cannot
   * be moved up.
   */
  @Test
  public void testMoveUpAndDemote() {
    AuthorDomDocument doc = new AuthorDomDocument("file:/m.ditamap");
    AuthorDomElement map = new AuthorDomElement("map", null);
    AuthorDomElement a = new AuthorDomElement("topicref", null);
    AuthorDomElement b = new AuthorDomElement("topicref", null);
    doc.addContentNode(map);
    map.addContentNode(a);
    map.addContentNode(b);
    map.setOffsets(0, 9);
    a.setOffsets(1, 4);
    // Layout: map 0..9, A 1..4, B 5..8; each range includes the element's start and end positions.
    b.setOffsets(5, 8);

    List<String> edits = new ArrayList<>();
    AuthorDocumentController2 controller = (AuthorDocumentController2) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class[] {AuthorDocumentController2.class}, (p, m, args) -> {
          switch (m.getName()) {
            // Edits are allowed, and every delete reports success.
            case "isEditable": return true;
            case "delete": edits.add("delete " + args[0] + ".." + args[1]); return true;
            case "insertFragment": edits.add("insert at " + args[0]); return null;
            default: return null;
          }
        });
    // A one-slot holder: the session lambda reads selected[0] on every call, so changing the slot
    // later changes what new actions see.
    AuthorNode[][] selected = {{b}};
    MapEditorSession session = (MapEditorSession) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] {MapEditorSession.class}, (p, m, args) -> {
          switch (m.getName()) {
            case "getSelectedNodes": return selected[0];
            case "getDocumentController": return controller;
            default: return null;
          }
        });

    MoveUpAction up = new MoveUpAction(session);
    assertTrue(up.isEnabled());
    up.actionPerformed(null);
    // B is removed from 5..8 and put back at A's start offset 1, so it lands before A.
    assertEquals("[delete 5..8, insert at 1]", edits.toString());

    edits.clear();
    // This is the same delete of B, but the insert goes at A's end offset 4, which puts B inside
    // A.
    new DemoteAction(session).actionPerformed(null);
    // Before the end marker of A: its last child.
    assertEquals("[delete 5..8, insert at 4]", edits.toString());

    selected[0] = new AuthorNode[] {a};
    // A is the map's first child, so it has no earlier sibling to move before.
    assertFalse(new MoveUpAction(session).isEnabled());
  }
}
