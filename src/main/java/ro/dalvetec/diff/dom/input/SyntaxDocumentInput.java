/*
 * Builds a DOM from the text of a DiffContainer in which every node carries a NodeRange. The
 * location parser ranges the elements, then assignRanges walks the tree with a cursor and gives
 * each child without a range the span from the cursor to the end that nodeEnd finds. Offsets
 * become 1-based lines and columns through a line-start table built once per load. Nodes ignored
 * by XPath are processed only after every range is set.
 */
package ro.dalvetec.diff.dom.input;

import java.io.IOException;
import java.io.StringReader;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import ro.dalvetec.basic.xml.dom.LocationDomParser;
import ro.dalvetec.basic.xml.dom.location.NodeRange;
import ro.dalvetec.diff.DiffContainer;
import ro.dalvetec.diff.api.DiffException;
import ro.dalvetec.diff.dom.DiffTarget;
import ro.dalvetec.diff.dom.DomNodes;
import ro.dalvetec.diff.factory.DiffInfo;
import ro.dalvetec.diff.ui.files.TextContainer;
import ro.dalvetec.document.SyntaxDocumentBase;
import ro.dalvetec.xml.parser.ParserCreator;

/**
 * An XML document taken from the text of an editor document (or of a compared side). The location
 * parser gives the ranges of the elements; the ranges of the other nodes (text, comments,
 * processing instructions, CDATA sections) are found by scanning the text between them.
 */
public class SyntaxDocumentInput implements DocumentInput {

  private final DiffContainer text;
  private final String name;

  /**
   * Constructor.
   *
   * @param document The editor document.
   * @param name The name of the document.
   */
  public SyntaxDocumentInput(SyntaxDocumentBase document, String name) {
    this(new TextContainer((Document) document), name);
  }

  /**
   * Constructor.
   *
   * @param text The compared text.
   * @param name The name of the document.
   */
  public SyntaxDocumentInput(DiffContainer text, String name) {
    this.text = text;
    this.name = name;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public org.w3c.dom.Document loadDocument(DiffInfo diffInfo, DiffTarget target)
      throws IOException, BadLocationException, DiffException {
    // The parser and the range scan read this one string, so the offsets the parser reports and
    // those found by scanning agree.
    String content = text.getText();
    LocationDomParser parser = ParserCreator.newLocationDomParserNoResolverForDiff();
    try {
      parser.parse(new StringReader(content), name);
    } catch (SAXException e) {
      // A parse error comes out as the IOException that DocumentInput promises for a document that
      // is not well-formed, with the SAX exception kept as the cause.
      throw new IOException(e.getMessage(), e);
    }
    if (target != null) {
      target.checkCanceled();
    }
    org.w3c.dom.Document doc = parser.getDocument();
    assignRanges(doc, content, 0, content.length(), lineStarts(content));
    // A null DiffInfo, or the flag turned off, loads the full tree.
    if (diffInfo != null && diffInfo.ignoreNodesByXPath) {
      DomNodes.processIgnoredNodes(doc, diffInfo, DomNodes.collectIgnoredNodes(doc, null, diffInfo.defaultXPath));
    }
    return doc;
  }

  /**
   * Gives the children of a node that have no range one, scanning the text between the ranges of
   * their element siblings.
   *
   * @param parent The node.
   * @param text The document text.
   * @param from The start of the parent content.
   * @param to The end of the parent content.
   * @param lineStarts The line start offsets.
   */
  private static void assignRanges(Node parent, String text, int from, int to, int[] lineStarts) {
    int pos = from;
    // The XML declaration is not a node; the first node starts after it.
    if (parent.getNodeType() == Node.DOCUMENT_NODE && text.startsWith("<?xml", from)
        && text.length() > from + 5 && Character.isWhitespace(text.charAt(from + 5))) {
      // Whitespace is required after "<?xml", so "<?xml-stylesheet" is not taken for the
      // declaration; for "<?xml version='1.0'?>" the "?>" is found at 19 and the cursor moves to
      // 21.
      int declEnd = text.indexOf("?>", from);
      if (declEnd >= 0) {
        pos = declEnd + 2;
      }
    }
    for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      NodeRange range = DomNodes.getNodeRange(child);
      // An element the parser ranged recurses into its content, from the end of its start tag to
      // the start of its end tag; an empty-element tag has no end tag, so its content is the empty
      // span at the end of the start tag.
      if (child.getNodeType() == Node.ELEMENT_NODE && range != null) {
        NodeRange.Range start = range.getSyntacticRange();
        NodeRange.Range end = range.getEndElementSyntacticRange();
        assignRanges(child, text, start.getEndOffset(), end != null ? end.getStartOffset() : start.getEndOffset(),
            lineStarts);
        pos = end != null ? end.getEndOffset() : start.getEndOffset();
      } else if (range == null) {
        // An element the parser left without a range also lands here and gets an empty span,
        // because skipMarkup returns the start for it; the cursor then moves to the computed end.
        int end = nodeEnd(child, text, pos, to);
        child.setUserData(LocationDomParser.RANGE_KEY, new NodeRange(range(lineStarts, pos, end)), null);
        pos = end;
      }
    }
  }

  /**
   * @return The end of a node that is not an element, starting at the given offset.
   */
  private static int nodeEnd(Node node, String text, int start, int limit) {
    if (node.getNodeType() == Node.TEXT_NODE) {
      // Character data runs to the next markup; a raw '<' cannot occur inside it.
      int next = text.indexOf('<', start);
      // The next '<' ends the text unless it lies past the parent content end; in "ab<c/>" a text
      // at 0 ends at 2.
      return next < 0 || next > limit ? limit : next;
    }
    return skipMarkup(text, start, limit, node.getNodeType());
  }

  /**
   * @return The end of the markup construct of the given node type starting at the offset.
   */
  private static int skipMarkup(String text, int start, int limit, short type) {
    String close;
    switch (type) {
      case Node.COMMENT_NODE:
        close = "-->";
        break;
      case Node.PROCESSING_INSTRUCTION_NODE:
        close = "?>";
        break;
      case Node.CDATA_SECTION_NODE:
        close = "]]>";
        break;
      default:
        return start;
    }
    // Whitespace before the construct (outside the root element) belongs to it.
    int open = text.indexOf(type == Node.COMMENT_NODE ? "<!--" : type == Node.PROCESSING_INSTRUCTION_NODE ? "<?" : "<![CDATA[", start);
    // For "  <!-- x -->" at offset 10, the opener is at 12 and "-->" at 19, so the node covers
    // [10,22).
    int end = open < 0 ? -1 : text.indexOf(close, open);
    // A missing opener or closer, or one that ends past the parent content, makes the node run to
    // the limit.
    return end < 0 || end + close.length() > limit ? limit : end + close.length();
  }

  private static NodeRange.Range range(int[] lineStarts, int start, int end) {
    int[] s = lineCol(lineStarts, start);
    int[] e = lineCol(lineStarts, end);
    return new NodeRange.Range(s[0], s[1], e[0], e[1], start, end);
  }

  private static int[] lineCol(int[] lineStarts, int offset) {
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

  /**
   * Counts the newlines to size the array, then stores the offset after each one; starts[0] stays
   * 0. A text ending in '\n' gets a last start equal to its length.
   */
  private static int[] lineStarts(String text) {
    int count = 1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '\n') {
        count++;
      }
    }
    int[] starts = new int[count];
    int k = 1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '\n') {
        starts[k++] = i + 1;
      }
    }
    return starts;
  }
}
