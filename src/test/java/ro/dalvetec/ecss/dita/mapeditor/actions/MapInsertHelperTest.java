/*
 * Inserts a one-topic hierarchy next to a topicref and uses a stub controller to record, in order,
 * the edits the helper makes. The document holds only plain text and element ranges. The stub
 * returns that document for lookups and resolves every offset to the anchor, while a template stub
 * supplies the file extension. The expected list checks the compound-edit bracketing, the chosen
 * offset and the href derived from the title.
 */
package ro.dalvetec.ecss.dita.mapeditor.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.dita.mapeditor.tree.DitaMapTree;
import ro.dalvetec.ecss.dita.mapeditor.tree.DitaMapTreeModel;
import ro.dalvetec.ecss.dom.AuthorDomDocument;
import ro.dalvetec.ecss.dom.AuthorElementImpl;
import ro.dalvetec.exml.editor.EditorTemplate;

/**
 * Inserting a topicref hierarchy in a map.
 */
public class MapInsertHelperTest {

  /**
   * A one-topic hierarchy inserted as following sibling of a topicref spanning 10..20 goes at
   * offset 21, in one compound edit, referring to a new file named after its title.
   */
  @Test
  public void testInsertAsFollowingSibling(@TempDir Path dir) throws Exception {
    URL mapURL = new File(dir.toFile(), "map.ditamap").toURI().toURL();
    AuthorDomDocument doc = new AuthorDomDocument(mapURL.toString());
    doc.setXMLBaseURL(mapURL);
    // Forty characters of text give every offset used below, up to 30 for the map, a real position
    // in the underlying text document.
    doc.getTextDocument().insertString(0, "x".repeat(40), null);
    AuthorElementImpl map = new AuthorElementImpl("map", null);
    AuthorElementImpl anchor = new AuthorElementImpl("topicref", null);
    doc.addContentNode(map);
    map.addContentNode(anchor);
    map.setOffsets(0, 30);
    // The anchor ends at 20, so a following sibling starts one past its end: 20 + 1 = 21.
    anchor.setOffsets(10, 20);

    // Each entry records one controller call, and for an insert it also records the fragment and
    // its offset.
    List<String> edits = new ArrayList<>();
    AuthorDocumentController2 controller = (AuthorDocumentController2) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class[] {AuthorDocumentController2.class}, (p, m, args) -> {
          switch (m.getName()) {
            case "beginCompoundEdit": edits.add("begin"); return null;
            case "endCompoundEdit": edits.add("end"); return null;
            case "insertXMLFragment": edits.add(args[0] + " at " + args[1]); return null;
            case "getDocument":
            case "getAuthorDocumentNode": return doc;
            // Whatever offset is asked for, the lookup lands on the anchor.
            case "getNodeAtOffset": return anchor;
            default: return null;
          }
        });
    // Only getExtension answers, and its "dita" becomes the extension in the new topicref's href.
    EditorTemplate template = (EditorTemplate) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] {EditorTemplate.class}, (p, m, args) -> "getExtension".equals(m.getName()) ? "dita" : null);
    // The selection context has a single method, which here gives back the anchor.
    MapContext selection = () -> anchor;
    MapInsertHelper.insertAtPosition(
        new MapInsertContext(controller, new DitaMapTree(new DitaMapTreeModel(controller)), selection, mapURL),
        new InsertRequest("Topic A", InsertRequest.InsertPosition.AS_FOLLOWING_SIBLING, template, null, null));

    // The title "Topic A", with its space turned into an underscore, plus the template extension
    // "dita" gives Topic_A.dita; the insert sits between begin and end, inside one compound edit.
    assertEquals(List.of("begin", "<topicref href=\"Topic_A.dita\"/> at 21", "end"), edits);
  }
}
