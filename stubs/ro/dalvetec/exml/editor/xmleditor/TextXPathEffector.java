/*
 * Stand-in for the text-page engine's XPath over the editor's document (kind 2): parses the editor's
 * text to DOM, records where each element starts and ends in the text (a SAX pass with a locator),
 * and hands the expression on to the served Saxon-HE over that DOM. Nodes come back as the DOM nodes
 * with their element's text range; atomic results as their Java values. executeXPath shows the
 * found items in the results view through the results handler.
 */
package ro.dalvetec.exml.editor.xmleditor;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.helpers.DefaultHandler;

import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.XPathCompiler;
import net.sf.saxon.s9api.XdmAtomicValue;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.tree.wrapper.VirtualNode;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.xml.xpath.XPathContext2;
import ro.dalvetec.xml.xpath.XPathEffector;
import ro.dalvetec.xml.xpath.XPathProcessingException;
import ro.dalvetec.xml.xpath.XPathResultsHandler;

/**
 * Evaluates XPath expressions over the text of an XML editor.
 */
public class TextXPathEffector implements XPathEffector {

  /** The editor. */
  private final AbstractXmlEditor editor;
  /** Shows the results of executeXPath, <code>null</code> if not set. */
  private XPathResultsHandler resultsHandler;

  /**
   * @param editor The editor whose text is searched.
   */
  public TextXPathEffector(AbstractXmlEditor editor) {
    this.editor = editor;
  }

  @Override
  public void setResultsHandler(XPathResultsHandler handler) {
    this.resultsHandler = handler;
  }

  @Override
  public XPathContext2 evaluate(String xpath, int versionCode) throws XPathProcessingException {
    String text = editor.getText();
    if (text == null || text.trim().isEmpty()) {
      return null;
    }
    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      // The system ID resolves the references of the document (its DTD).
      InputSource source = new InputSource(new StringReader(text));
      source.setSystemId(editor.getSystemId());
      Document dom = dbf.newDocumentBuilder().parse(source);
      // Positions of the elements in document order: {start line, start column, end line, end column}.
      List<int[]> positions = new ArrayList<>();
      SAXParserFactory spf = SAXParserFactory.newInstance();
      spf.setNamespaceAware(true);
      source = new InputSource(new StringReader(text));
      source.setSystemId(editor.getSystemId());
      spf.newSAXParser().parse(source, new DefaultHandler() {
        private Locator locator;
        private final List<int[]> open = new ArrayList<>();
        @Override
        public void setDocumentLocator(Locator locator) {
          this.locator = locator;
        }
        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) {
          // The locator is after the start tag: the element starts at the '<' before it.
          int lt = text.lastIndexOf('<', offsetOf(text, locator.getLineNumber(), locator.getColumnNumber()) - 1);
          int[] pos = {lineOf(text, lt), lt - text.lastIndexOf('\n', lt - 1), 0, 0};
          positions.add(pos);
          open.add(pos);
        }
        @Override
        public void endElement(String uri, String localName, String qName) {
          // The locator is after the end tag (or after the empty element tag).
          int[] pos = open.remove(open.size() - 1);
          pos[2] = locator.getLineNumber();
          pos[3] = locator.getColumnNumber();
        }
      });
      Map<Node, int[]> ranges = new IdentityHashMap<>();
      NodeList elements = dom.getElementsByTagName("*");
      for (int i = 0; i < elements.getLength(); i++) {
        ranges.put(elements.item(i), positions.get(i));
      }

      Processor processor = new Processor(false);
      XdmNode doc = processor.newDocumentBuilder().wrap(dom);
      XPathCompiler compiler = processor.newXPathCompiler();
      compiler.setBackwardsCompatible(versionCode == 1);
      List<Object> results = new ArrayList<>();
      for (XdmItem item : compiler.evaluate(xpath, doc)) {
        if (item instanceof XdmNode) {
          NodeInfo info = ((XdmNode) item).getUnderlyingNode();
          results.add(info instanceof VirtualNode ? ((VirtualNode) info).getRealNode() : info);
        } else {
          results.add(((XdmAtomicValue) item).getValue());
        }
      }
      return new TextXPathContext(results, ranges, editor.getSystemId());
    } catch (Exception e) {
      throw new XPathProcessingException(e.getMessage(), e);
    }
  }

  /**
   * @return The offset of a 1 based line and column in the text.
   */
  private static int offsetOf(String text, int line, int column) {
    int offset = 0;
    for (int l = 1; l < line; l++) {
      offset = text.indexOf('\n', offset) + 1;
    }
    return offset + column - 1;
  }

  /**
   * @return The 1 based line of an offset in the text.
   */
  private static int lineOf(String text, int offset) {
    int line = 1;
    for (int i = 0; i < offset; i++) {
      if (text.charAt(i) == '\n') {
        line++;
      }
    }
    return line;
  }

  @Override
  public void executeXPath(String xpath, int versionCode, String[][] namespaces, String resultsTitle,
      boolean relativeToCurrentNode, List<java.net.URL> documents) {
    List<DocumentPositionedInfo> found = new ArrayList<>();
    try {
      XPathContext2 context = evaluate(xpath, versionCode);
      if (context != null) {
        for (Object result : context.getResults()) {
          found.add(result instanceof Node
              ? new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_INFO, ((Node) result).getNodeName(),
                  context.getDocumentSystemID(), context.getStartLine((Node) result),
                  context.getStartColumn((Node) result))
              : new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_INFO, String.valueOf(result)));
        }
      }
    } catch (XPathProcessingException e) {
      found.add(new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR, e.getMessage()));
    }
    if (resultsHandler != null) {
      resultsHandler.showResults(resultsTitle, found);
    }
  }

  /**
   * The results of an evaluation, with the text ranges of their elements.
   */
  private static class TextXPathContext implements XPathContext2 {
    private final List<Object> results;
    private final Map<Node, int[]> ranges;
    private final String systemID;

    TextXPathContext(List<Object> results, Map<Node, int[]> ranges, String systemID) {
      this.results = results;
      this.ranges = ranges;
      this.systemID = systemID;
    }

    /**
     * @return The range of the element of a node (the owner element of an attribute, the parent of
     * other nodes), {1, 1, 1, 1} for the document.
     */
    private int[] range(Node node) {
      Node element = node;
      while (element != null && !ranges.containsKey(element)) {
        element = element instanceof Attr ? ((Attr) element).getOwnerElement() : element.getParentNode();
      }
      return element != null ? ranges.get(element) : new int[] {1, 1, 1, 1};
    }

    @Override public List<?> getResults() { return results; }
    @Override public int getStartLine(Node node) { return range(node)[0]; }
    @Override public int getStartColumn(Node node) { return range(node)[1]; }
    @Override public int getEndLine(Node node) { return range(node)[2]; }
    @Override public int getEndColumn(Node node) { return range(node)[3]; }
    @Override public String getSystemID(Node node) { return systemID; }
    @Override public String getDocumentSystemID() { return systemID; }
  }
}
