/*
 * Reads the whole input into a string, lists where its lines start, and runs a SAX parse over that
 * same string with a handler that builds the DOM itself. SAX reports positions only as line and
 * column, so the handler turns them into offsets with the line table. It then searches back for
 * the '<' or "</" that opened each tag and stores the start and end line, column and offset in a
 * NodeRange on the element. The parser keeps the last document built, and sets it only after a
 * parse completes.
 */
package ro.dalvetec.basic.xml.dom;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;

import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.basic.xml.dom.location.NodeRange;
import ro.dalvetec.xml.encoding.EncodingDetector;

/**
 * Parses a document into a DOM whose element nodes know where their tags stand in the text:
 * each element holds a {@link NodeRange} as user data under the key {@link #RANGE_KEY}.
 */
public class LocationDomParser {
  /**
   * The user data key of the node ranges.
   */
  public static final String RANGE_KEY = "Ld";

  /**
   * The entity resolver, may be <code>null</code>.
   */
  private final EntityResolver entityResolver;

  /**
   * The parsed document.
   */
  private Document document;

  /**
   * Constructor.
   *
   * @param entityResolver The entity resolver, <code>null</code> for none.
   */
  public LocationDomParser(EntityResolver entityResolver) {
    this.entityResolver = entityResolver;
  }

  /**
   * Parses a document from its system ID.
   *
   * @param systemID The system ID.
   * @throws IOException  If reading fails.
   * @throws SAXException If parsing fails.
   */
  public void parse(String systemID) throws IOException, SAXException {
    // The system ID must be a valid URL; a malformed one raises MalformedURLException, which is an
    // IOException.
    Reader reader = EncodingDetector.getInstance().createReader(new URL(systemID));
    parse(reader, systemID);
  }

  /**
   * Parses a document.
   *
   * @param reader   The content.
   * @param systemID The system ID, for relative references.
   * @throws IOException  If reading fails.
   * @throws SAXException If parsing fails.
   */
  public void parse(Reader reader, String systemID) throws IOException, SAXException {
    // The text is held in memory because the parser reads this same string and the offsets are
    // computed against it, so the locator positions and the offsets refer to the same characters.
    String text = IOUtil.read(reader).toString();
    int[] lineStarts = lineStarts(text);
    Document doc;
    XMLReader xr;
    try {
      doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      SAXParserFactory spf = SAXParserFactory.newInstance();
      spf.setNamespaceAware(true);
      xr = spf.newSAXParser().getXMLReader();
    } catch (ParserConfigurationException e) {
      // Configuration errors are wrapped, so callers only deal with IOException and SAXException.
      throw new SAXException(e);
    }
    Builder builder = new Builder(doc, text, lineStarts);
    xr.setContentHandler(builder);
    // Registering the builder as the lexical handler is what delivers comments, CDATA bounds and
    // DTD bounds; without it those callbacks never fire.
    xr.setProperty("http://xml.org/sax/properties/lexical-handler", builder);
    if (entityResolver != null) {
      xr.setEntityResolver(entityResolver);
    }
    InputSource is = new InputSource(new StringReader(text));
    is.setSystemId(systemID);
    xr.parse(is);
    // This is set only after the parse returns, so a failed parse leaves any earlier document in
    // place.
    document = doc;
  }

  /**
   * @return The parsed document, <code>null</code> before parsing.
   */
  public Document getDocument() {
    return document;
  }

  /**
   * @return The offsets where the lines start.
   */
  private static int[] lineStarts(String text) {
    List<Integer> starts = new ArrayList<Integer>();
    starts.add(0);
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\n' || (c == '\r' && (i + 1 >= text.length() || text.charAt(i + 1) != '\n'))) {
        starts.add(i + 1);
      }
    }
    int[] result = new int[starts.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = starts.get(i);
    }
    return result;
  }

  /**
   * Builds the DOM and the ranges.
   */
  private static class Builder extends DefaultHandler2 {
    /** The document. */
    private final Document doc;
    /** The text. */
    private final String text;
    /** The line starts. */
    private final int[] lineStarts;
    /** The open nodes. */
    private final Deque<Node> stack = new ArrayDeque<Node>();
    /** The locator. */
    private Locator locator;
    /** The text being collected. */
    private final StringBuilder pendingText = new StringBuilder();
    /** <code>true</code> inside a CDATA section. */
    private boolean inCData;
    /** The namespace declarations of the next element. */
    private final List<String[]> pendingNs = new ArrayList<String[]>();
    /** <code>true</code> inside the DTD. */
    private boolean inDTD;

    /**
     * The document sits at the bottom of the stack, so the root element and the comments and
     * processing instructions outside it attach to the document.
     */
    Builder(Document doc, String text, int[] lineStarts) {
      this.doc = doc;
      this.text = text;
      this.lineStarts = lineStarts;
      stack.push(doc);
    }

    @Override
    public void setDocumentLocator(Locator locator) {
      this.locator = locator;
    }

    /** @return The offset of the locator position. */
    private int currentOffset() {
      // Without a locator, or with a line outside the table, the offset falls back to the end of
      // the text.
      int line = locator != null ? locator.getLineNumber() : -1;
      int col = locator != null ? locator.getColumnNumber() : -1;
      if (line < 1 || line > lineStarts.length) {
        return text.length();
      }
      return Math.min(text.length(), lineStarts[line - 1] + Math.max(0, col - 1));
    }

    /** @return The range from a start offset to an end offset. */
    private NodeRange.Range range(int start, int end) {
      int[] s = lineCol(start);
      int[] e = lineCol(end);
      return new NodeRange.Range(s[0], s[1], e[0], e[1], start, end);
    }

    /** @return The line and column of an offset. */
    private int[] lineCol(int offset) {
      int lo = 0;
      int hi = lineStarts.length - 1;
      while (lo < hi) {
        int mid = (lo + hi + 1) / 2;
        if (lineStarts[mid] <= offset) {
          lo = mid;
        } else {
          hi = mid - 1;
        }
      }
      return new int[] {lo + 1, offset - lineStarts[lo] + 1};
    }

    /** Adds the collected text. */
    private void flushText() {
      if (pendingText.length() > 0) {
        Node parent = stack.peek();
        // Text directly under the document, such as white space between top-level nodes, is
        // dropped, since a Document cannot hold text children.
        if (parent != doc) {
          parent.appendChild(inCData ? doc.createCDATASection(pendingText.toString())
              : doc.createTextNode(pendingText.toString()));
        }
        // inCData is read at flush time, so the CDATA callbacks must flush before they change it.
        pendingText.setLength(0);
      }
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) {
      // Declarations reported before an element starts are held until that element is created,
      // then written on it as xmlns attributes.
      pendingNs.add(new String[] {prefix, uri});
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) {
      flushText();
      // An empty namespace URI becomes null, so unqualified elements are created without a
      // namespace.
      Element e = doc.createElementNS(uri == null || uri.isEmpty() ? null : uri, qName);
      for (String[] ns : pendingNs) {
        // The default namespace, with its empty prefix, becomes "xmlns"; any other becomes
        // "xmlns:" plus the prefix.
        e.setAttributeNS("http://www.w3.org/2000/xmlns/", ns[0].isEmpty() ? "xmlns" : "xmlns:" + ns[0], ns[1]);
      }
      pendingNs.clear();
      for (int i = 0; i < atts.getLength(); i++) {
        String auri = atts.getURI(i);
        e.setAttributeNS(auri == null || auri.isEmpty() ? null : auri, atts.getQName(i), atts.getValue(i));
      }
      // The locator position is taken as the end of the start tag, and the nearest '<' before it
      // as its start; for "<a x='1'>" at offset 0 with end 9, the start is 0.
      int end = currentOffset();
      int start = text.lastIndexOf('<', Math.max(0, end - 1));
      if (start < 0) {
        start = 0;
      }
      // The range is stored before the element is attached and pushed, so endElement finds it on
      // the node it pops.
      e.setUserData(RANGE_KEY, new NodeRange(range(start, end)), null);
      stack.peek().appendChild(e);
      stack.push(e);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
      flushText();
      Node e = stack.pop();
      int end = currentOffset();
      NodeRange nr = (NodeRange) e.getUserData(RANGE_KEY);
      // An end range is recorded only when the locator has moved past the start tag; for an
      // empty-element tag like "<a/>" both events share one position, so only the start range
      // exists.
      if (nr != null && end > nr.getSyntacticRange().getEndOffset()) {
        int start = text.lastIndexOf("</", Math.max(0, end - 1));
        // The "</" must lie after the start tag, which keeps the search from picking up the
        // closing tag of an earlier element.
        if (start >= nr.getSyntacticRange().getEndOffset()) {
          nr.setEndElementSyntacticRange(range(start, end));
        }
      }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
      // Characters reported inside the DTD are ignored, so internal subset text never becomes
      // content.
      if (!inDTD) {
        pendingText.append(ch, start, length);
      }
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) {
      // Ignorable white space is kept as ordinary text, so the DOM keeps the layout between
      // elements.
      characters(ch, start, length);
    }

    @Override
    public void processingInstruction(String target, String data) {
      flushText();
      // Pending text is flushed first, so the processing instruction follows it in source order.
      stack.peek().appendChild(doc.createProcessingInstruction(target, data));
    }

    @Override
    public void comment(char[] ch, int start, int length) {
      // Comments inside the DTD are dropped because they belong to the internal subset.
      if (!inDTD) {
        flushText();
        stack.peek().appendChild(doc.createComment(new String(ch, start, length)));
      }
    }

    @Override
    public void startCDATA() {
      // Flushing before the flag is set keeps the text before the section as a plain text node;
      // flushing at the end turns the section content into one CDATA node.
      flushText();
      inCData = true;
    }

    @Override
    public void endCDATA() {
      flushText();
      inCData = false;
    }

    @Override
    public void startDTD(String name, String publicId, String systemId) {
      inDTD = true;
    }

    @Override
    public void endDTD() {
      inDTD = false;
    }
  }
}
