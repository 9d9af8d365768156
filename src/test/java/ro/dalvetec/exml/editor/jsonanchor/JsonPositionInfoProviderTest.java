/*
 * Checks that JsonPositionInfoProvider places an XPath result from a JSON file at the line and
 * column stored as attributes on the result element, not at the positions the XPath context
 * reports. An element with four namespaced location attributes is parsed from an inline string,
 * and a stub XPathContext2 returns it as the only result. The provider gets its editor area
 * manager through a supplier.
 */
package ro.dalvetec.exml.editor.jsonanchor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.EditorArea;
import ro.dalvetec.exml.EditorAreaManager;
import ro.dalvetec.xml.xpath.XPathContext2;

/**
 * An XPath result in a JSON document goes to the position recorded on the node.
 */
class JsonPositionInfoProviderTest {

  /**
   * For a JSON file that is not open, the recorded position is used and read once, and the file
   * opens on the Text page.
   */
  @Test
  void recordedPositionInClosedJson() throws Exception {
    // Namespace of the l: location attributes; the expected 3, 5, 3, 9 must come from these
    // attributes.
    String ns = "http://editor-vendor.example/xpath/location";
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Namespace awareness makes l:startLine and the others namespaced attributes rather than plain
    // names that contain a colon.
    factory.setNamespaceAware(true);
    Element a = (Element) factory.newDocumentBuilder().parse(new ByteArrayInputStream(("<JSON xmlns:l='" + ns
        + "'><a l:startLine='3' l:startCol='5' l:endLine='3' l:endCol='9'>1</a></JSON>")
        .getBytes(StandardCharsets.UTF_8))).getElementsByTagName("a").item(0);
    String json = "file:/x/a.json";
    // Every method reports 1, 1, 1, 2 for any node, so the assertion can tell the recorded
    // attributes apart from the context positions.
    XPathContext2 context = new XPathContext2() {
      @Override
      public List<?> getResults() {
        return List.of(a);
      }
      @Override
      public int getStartLine(Node node) {
        return 1;
      }
      @Override
      public int getStartColumn(Node node) {
        return 1;
      }
      @Override
      public int getEndLine(Node node) {
        return 1;
      }
      @Override
      public int getEndColumn(Node node) {
        return 2;
      }
      @Override
      public String getSystemID(Node node) {
        return json;
      }
      @Override
      public String getDocumentSystemID() {
        return json;
      }
    };
    // A fresh EditorArea holds no open editors, so a.json counts as a file that is not open.
    EditorAreaManager manager = new EditorAreaManager(new EditorArea());
    DocumentPositionedInfo info = new JsonPositionInfoProvider(() -> manager).getPositionedInfo(a, context);
    assertEquals(List.of(3, 5, 3, 9),
        List.of(info.getLine(), info.getColumn(), info.getEndLine(), info.getEndColumn()));
    assertEquals("Text", info.getImposedInitialPage());
    // No attributes remain on the element after the provider has read them.
    assertFalse(a.hasAttributes());
  }
}
