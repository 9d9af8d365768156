/*
 * Checks that updating references for a moved file sets the text again on every map node whose
 * href resolves to that file, and on no other node. A small tree model walks the map's children, a
 * one-method controller supplies the document, and a host proxy ties them together. The proxy
 * records each setNodeText call as the node's index in the map plus the text given.
 */
package ro.dalvetec.ecss.dita.mapeditor.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import ro.dalvetec.ecss.controller.MapController;
import ro.dalvetec.ecss.dita.check.result.CheckResult;
import ro.dalvetec.ecss.dita.mapeditor.model.TopicModel;
import ro.dalvetec.ecss.dom.AuthorDomDocument;
import ro.dalvetec.ecss.dom.AuthorDomNode;
import ro.dalvetec.ecss.dom.AuthorElementImpl;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;

/**
 * Updating the references of a map to moved files.
 */
public class MapReferenceUtilTest {

  /**
   * A file referenced by two topicrefs: both nodes get their text set again, the other does not.
   */
  @Test
  public void testUpdateReferences() throws Exception {
    AuthorDomDocument doc = new AuthorDomDocument("file:/m/map.ditamap");
    // Relative hrefs resolve against this base: "a.dita" against file:/m/map.ditamap gives
    // file:/m/a.dita, the moved file passed below.
    doc.setXMLBaseURL(new URL("file:/m/map.ditamap"));
    AuthorElementImpl map = new AuthorElementImpl("map", null);
    doc.addContentNode(map);
    // Indexes 0 and 2 share an href, so one moved file has to update two nodes; index 1 is the
    // control.
    String[] hrefs = {"a.dita", "b.dita", "a.dita"};
    for (String href : hrefs) {
      AuthorElementImpl ref = new AuthorElementImpl("topicref", null);
      ref.setAttribute("href", new AttrValue(href));
      map.addContentNode(ref);
    }
    TopicModel model = new TopicModel() {
      @Override
      public Object getRoot() {
        return map;
      }

      @Override
      public List<Object> getChildren(Object parent) {
        // Each call returns a new list built from the node's content nodes, so the caller can
        // change it without touching the map's own list.
        return new ArrayList<>(((AuthorDomNode) parent).getContentNodes());
      }
    };
    MapController mapController = () -> doc;
    List<String> texts = new ArrayList<>();
    MapEditorActionHost host = (MapEditorActionHost) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class[] {MapEditorActionHost.class}, (p, m, args) -> {
          switch (m.getName()) {
            case "getMapController": return mapController;
            // Every node check gets an empty result.
            case "checkNode": return new CheckResult(new LinkedHashMap<>());
            case "getTopicModel": return model;
            // Nodes are identified by their position in the map's content list, so the assertion
            // does not depend on their string form.
            case "setNodeText": texts.add(map.getContentNodes().indexOf(args[0]) + "=" + args[1]); return null;
            default: return null;
          }
        });

    assertTrue(MapReferenceUtil.updateReferences(host, List.of(new URL("file:/m/a.dita"))));
    // Only indexes 0 and 2 appear, and each one is given its unchanged href as text.
    assertEquals(List.of("0=a.dita", "2=a.dita"), texts);
  }
}
