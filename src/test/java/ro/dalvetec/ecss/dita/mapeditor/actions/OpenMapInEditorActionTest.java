/*
 * Selects a mapref in a map tree and checks that the open action hands the editor the URL that the
 * mapref's href resolves to. A controller stub serves only the document. An editor stub records
 * the first argument of every open call, so the list holds exactly the URLs that were requested.
 */
package ro.dalvetec.ecss.dita.mapeditor.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.dita.mapeditor.tree.DitaMapTree;
import ro.dalvetec.ecss.dita.mapeditor.tree.DitaMapTreeModel;
import ro.dalvetec.ecss.dom.AuthorDomDocument;
import ro.dalvetec.ecss.dom.AuthorElementImpl;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.exml.editor.EditorManager;

/**
 * Opening a map from the DITA Maps Manager in the editor.
 */
public class OpenMapInEditorActionTest {

  /**
   * With a mapref selected, the action opens the referenced map in the editor.
   */
  @Test
  public void testOpensTheSelectedMapReference() throws Exception {
    AuthorDomDocument doc = new AuthorDomDocument("file:/m/map.ditamap");
    // The base URL turns the relative href "sub.ditamap" into file:/m/sub.ditamap.
    doc.setXMLBaseURL(new URL("file:/m/map.ditamap"));
    AuthorElementImpl map = new AuthorElementImpl("map", null);
    AuthorElementImpl mapref = new AuthorElementImpl("mapref", null);
    mapref.setAttribute("href", new AttrValue("sub.ditamap"));
    // The format attribute gives ditamap as the target's type.
    mapref.setAttribute("format", new AttrValue("ditamap"));
    doc.addContentNode(map);
    map.addContentNode(mapref);
    AuthorDocumentController2 controller = (AuthorDocumentController2) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class[] {AuthorDocumentController2.class},
        (p, m, args) -> "getAuthorDocumentNode".equals(m.getName()) ? doc : null);
    DitaMapTree tree = new DitaMapTree(new DitaMapTreeModel(controller));
    tree.setSelectionPath(new TreePath(new Object[] {map, mapref}));

    List<URL> opened = new ArrayList<>();
    EditorManager editor = (EditorManager) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] {EditorManager.class}, (p, m, args) -> {
          if ("open".equals(m.getName())) {
            opened.add((URL) args[0]);
          }
          return null;
        });
    // Runs the action directly with a null event.
    new OpenMapInEditorAction(tree, null, editor, false).actionPerformed(null);

    // Exactly one open, with the resolved URL.
    assertEquals(List.of(new URL("file:/m/sub.ditamap")), opened);
  }
}
