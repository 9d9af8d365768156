/*
 * Builds a map holding one topicref in memory, backs it with a reflective controller stub, and
 * drives the cut and copy actions through a map tree whose selection decides what they act on.
 * Enablement is read after the topicref is selected. The copy is then run and its result read back
 * from the system clipboard, so the test needs a non-headless AWT environment.
 */
package ro.dalvetec.ecss.dita.mapeditor.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.lang.reflect.Proxy;

import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import ro.dalvetec.ecss.AuthorTransferable;
import ro.dalvetec.ecss.component.AuthorClipboardObject;
import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.dita.mapeditor.tree.DitaMapTree;
import ro.dalvetec.ecss.dita.mapeditor.tree.DitaMapTreeModel;
import ro.dalvetec.ecss.dom.AuthorDomDocument;
import ro.dalvetec.ecss.dom.ElementNode;

/**
 * Cut and copy of map nodes in the DITA Maps Manager.
 */
public class CutCopyActionTest {

  /**
   * A topicref right under the map may be copied, not cut; the copy puts the map nodes on the
   * clipboard.
   */
  @Test
  public void testCopyTopicref() throws Exception {
    AuthorDomDocument doc = new AuthorDomDocument("file:/m.ditamap");
    ElementNode map = new ElementNode("map", null);
    ElementNode topicref = new ElementNode("topicref", null);
    doc.addContentNode(map);
    map.addContentNode(topicref);
    topicref.setOffsets(1, 4);
    // The stub answers every boolean query with true and every other unlisted call with null, so
    // any difference in enablement comes from the actions' own rules and not from a refused edit.
    AuthorDocumentController2 controller = (AuthorDocumentController2) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class[] {AuthorDocumentController2.class}, (p, m, a) -> {
          switch (m.getName()) {
            case "getAuthorDocumentNode": return doc;
            // Whatever fragment gets serialized, the clipboard receives this fixed string, which
            // the last assertion compares against.
            case "serializeFragmentToXML": return "<topicref/>";
            default: return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
          }
        });
    DitaMapTree tree = new DitaMapTree(new DitaMapTreeModel(controller));
    CutCopyAction cut = new CutCopyAction(tree, true);
    CutCopyAction copy = new CutCopyAction(tree, false);
    // The path runs from the map to the topicref, so both actions see a topicref that is a direct
    // child of the map.
    tree.setSelectionPath(new TreePath(new Object[] {map, topicref}));
    assertFalse(cut.isEnabled());
    assertTrue(copy.isEnabled());

    copy.actionPerformed(null);
    // A null requestor is allowed here; if the content lacks the editor's own flavor,
    // getTransferData throws UnsupportedFlavorException.
    Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
    assertEquals("<topicref/>",
        ((AuthorClipboardObject) contents.getTransferData(AuthorTransferable.AUTHOR_FLAVOR)).getXML());
  }
}
