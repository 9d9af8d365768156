/*
 * Applies XML editing operations directly to the text of a Swing document. Before each operation
 * the whole text is parsed with SAX into a DOM, whose elements carry as user data the offsets of
 * their start, the end of their start tag and their end. The operation's context element is found
 * by XPath or by line and column, and its offsets tell where to splice the new text. Reparsing for
 * every operation keeps the offsets in step with the edits of earlier operations. Option array
 * operations go to their own handler and don't touch the document.
 */
package ro.dalvetec.exml.editor.xmleditor;

import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import ro.dalvetec.exml.editor.xmleditor.operations.IXMLEditorOperation;
import ro.dalvetec.exml.editor.xmleditor.operations.InsertElementOperation;
import ro.dalvetec.exml.editor.xmleditor.operations.InsertXMLFragmentOperation;
import ro.dalvetec.exml.editor.xmleditor.operations.SetAttributeOperation;
import ro.dalvetec.exml.editor.xmleditor.operations.XMLOperationException;
import ro.dalvetec.exml.editor.xmleditor.operations.context.ContextNodeInfo;
import ro.dalvetec.exml.editor.xmleditor.operations.context.InsertOperationContext;
import ro.dalvetec.exml.editor.xmleditor.operations.context.LineColumnContextNodeInfo;
import ro.dalvetec.exml.editor.xmleditor.operations.context.RelativeInsertPosition;
import ro.dalvetec.exml.editor.xmleditor.operations.context.XMLOperationContextImpl;
import ro.dalvetec.exml.editor.xmleditor.operations.context.XPathContextNodeInfo;
import ro.dalvetec.quickfix.generic.ObjectArrayOperation;
import ro.dalvetec.quickfix.generic.ObjectArrayOperationHandler;

/**
 * Runs XML operations (insert an element or a fragment, set an attribute) on the text of an XML
 * document: the context node is found by its line and column or by XPath, over the elements of
 * the text and their offsets. Option array operations go to {@link ObjectArrayOperationHandler}.
 */
public class TextOperationExecutor implements OperationExecutor {

  /** The user data key of the offset where an element starts. */
  private static final String START = "start";
  /** The user data key of the offset where the start tag of an element ends. */
  private static final String START_TAG_END = "startTagEnd";
  /** The user data key of the offset where an element ends. */
  private static final String END = "end";

  /** The document changed. */
  private final Document document;

  /**
   * @param document The document changed.
   */
  public TextOperationExecutor(Document document) {
    this.document = document;
  }

  @Override
  public void executeOperation(IXMLEditorOperation... operations) throws XMLOperationException {
    // Operations run in order, and a failure stops the loop with the earlier edits already in the
    // document.
    for (IXMLEditorOperation operation : operations) {
      try {
        if (operation instanceof ObjectArrayOperation) {
          new ObjectArrayOperationHandler().applyOperations(operation);
        } else if (operation instanceof SetAttributeOperation) {
          setAttribute((SetAttributeOperation) operation);
        } else if (operation instanceof InsertElementOperation) {
          insert(((InsertElementOperation) operation).toXML(), ((InsertElementOperation) operation).getContext());
        } else if (operation instanceof InsertXMLFragmentOperation) {
          insert(((InsertXMLFragmentOperation) operation).getFragment(),
              ((InsertXMLFragmentOperation) operation).getContext());
        } else {
          // Any other operation type fails the call.
          throw new XMLOperationException("Unsupported operation: " + operation);
        }
      } catch (BadLocationException e) {
        throw new XMLOperationException(e.getMessage(), e);
      }
    }
  }

  /**
   * Sets the attribute of the context element, or replaces parts of its value.
   */
  private void setAttribute(SetAttributeOperation operation) throws XMLOperationException, BadLocationException {
    // The offsets stored on the parsed elements index this string, which matches the document at
    // this moment.
    String text = document.getText(0, document.getLength());
    Element element = findContextElement(text, operation.getContext());
    int start = (Integer) element.getUserData(START);
    int tagEnd = (Integer) element.getUserData(START_TAG_END);
    // The search is limited to the start tag. It needs whitespace before the name and a closing
    // quote matching the opening one, so an attribute whose name only ends with this name doesn't
    // match.
    Matcher m = Pattern.compile("\\s" + Pattern.quote(operation.getName()) + "\\s*=\\s*(\"|')(.*?)\\1", Pattern.DOTALL)
        .matcher(text).region(start, tagEnd);
    if (m.find()) {
      // The operation gets the parsed value, with entities already resolved, and its result is
      // escaped again before going back into the text.
      String value = escape(operation.apply(element.getAttribute(operation.getName())));
      document.remove(m.start(2), m.end(2) - m.start(2));
      // A single-quoted value also needs its apostrophes escaped.
      document.insertString(m.start(2), "'".equals(m.group(1)) ? value.replace("'", "&apos;") : value, null);
    } else {
      // tagEnd is just past the '>' of the start tag. For "<a/>" at offset 0, tagEnd is 4 and
      // index 2 is '/', so the attribute goes before "/>"; for "<a>", tagEnd is 3 and it goes at
      // 2, before '>'.
      int at = text.charAt(tagEnd - 2) == '/' ? tagEnd - 2 : tagEnd - 1;
      document.insertString(at, " " + operation.getName() + "=\"" + escape(operation.apply(null)) + "\"", null);
    }
  }

  /**
   * Inserts a fragment where the context says.
   */
  private void insert(String fragment, InsertOperationContext context) throws XMLOperationException,
      BadLocationException {
    String text = document.getText(0, document.getLength());
    Element element = findContextElement(text, context);
    // For a self-closing element both offsets come from the same parser position, so they are
    // equal.
    int tagEnd = (Integer) element.getUserData(START_TAG_END);
    int end = (Integer) element.getUserData(END);
    RelativeInsertPosition position = context.getPosition();
    if (position == RelativeInsertPosition.INSERT_LOCATION_BEFORE) {
      document.insertString((Integer) element.getUserData(START), fragment, null);
    } else if (position == RelativeInsertPosition.INSERT_LOCATION_AFTER) {
      document.insertString(end, fragment, null);
    } else if (tagEnd == end) {
      // An empty element gets an end tag around its first content.
      document.remove(tagEnd - 2, 2);
      document.insertString(tagEnd - 2, ">" + fragment + "</" + element.getTagName() + ">", null);
    } else {
      // Last-child inserts go before the element's own end tag, the last "</" found before its end
      // offset.
      document.insertString(position == RelativeInsertPosition.INSERT_LOCATION_AS_FIRST_CHILD ? tagEnd
          : text.lastIndexOf("</", end), fragment, null);
    }
  }

  /**
   * @param text The text of the document.
   * @param context The context of an operation.
   * @return The element the context names, with its offsets.
   * @throws XMLOperationException If the text is not well-formed or the context names no element.
   */
  private static Element findContextElement(String text, XMLOperationContextImpl context)
      throws XMLOperationException {
    // The parse runs on the full text each time; text that isn't well-formed fails here.
    org.w3c.dom.Document dom = parse(text);
    ContextNodeInfo info = context.getContextNode();
    Node node = null;
    try {
      if (info instanceof XPathContextNodeInfo) {
        node = (Node) XPathFactory.newDefaultInstance().newXPath().evaluate(((XPathContextNodeInfo) info).getXPath(),
            dom, XPathConstants.NODE);
      } else if (info instanceof LineColumnContextNodeInfo) {
        LineColumnContextNodeInfo lc = (LineColumnContextNodeInfo) info;
        int offset = offset(text, lc.getLine(), lc.getColumn());
        // The innermost element whose range holds the position.
        org.w3c.dom.NodeList all = dom.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
          Element e = (Element) all.item(i);
          // Elements come in document order and a later sibling can't contain the offset, so the
          // last match is the innermost element. The start bound is strict, so a position on the
          // '<' itself falls to the parent.
          if ((Integer) e.getUserData(START) < offset && offset <= (Integer) e.getUserData(END)) {
            node = e;
          }
        }
      }
      // The context's own XPath, when given, picks a node relative to the one found.
      if (node != null && context.getXPath() != null) {
        node = (Node) XPathFactory.newDefaultInstance().newXPath().evaluate(context.getXPath(), node,
            XPathConstants.NODE);
      }
    } catch (XPathExpressionException e) {
      throw new XMLOperationException(e.getMessage(), e);
    }
    // A context matching nothing, a non-element node, or an unknown kind of context node info all
    // end here.
    if (!(node instanceof Element)) {
      throw new XMLOperationException("The context node of the operation was not found.");
    }
    return (Element) node;
  }

  /**
   * @return The offset of a line and column, both 1-based.
   */
  private static int offset(String text, int line, int column) {
    int offset = 0;
    for (int l = 1; l < line && offset != -1; l++) {
      offset = text.indexOf('\n', offset);
      offset = offset == -1 ? -1 : offset + 1;
    }
    // A line beyond the last newline gives the text length.
    return offset == -1 ? text.length() : offset + column - 1;
  }

  /**
   * @param text An XML text.
   * @return Its elements, each holding its start, start tag end and end offsets as user data.
   * @throws XMLOperationException If the text is not well-formed.
   */
  private static org.w3c.dom.Document parse(final String text) throws XMLOperationException {
    try {
      // The empty DOM is only a container; the SAX handler builds its tree so that every element
      // can take the offsets that DOM parsing wouldn't give.
      final org.w3c.dom.Document dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      // External entities and the external DTD are not loaded; a parser that doesn't know one of
      // these features makes the call fail.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      factory.newSAXParser().parse(new InputSource(new StringReader(text)), new DefaultHandler() {
        private Locator locator;
        private Node current = dom;

        @Override
        public void setDocumentLocator(Locator locator) {
          this.locator = locator;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) {
          Element e = dom.createElementNS(uri.isEmpty() ? null : uri, qName);
          for (int i = 0; i < atts.getLength(); i++) {
            e.setAttribute(atts.getQName(i), atts.getValue(i));
          }
          // The locator stands at the end of the start tag here; its line and column are turned
          // into a string offset.
          int tagEnd = offset(text, locator.getLineNumber(), locator.getColumnNumber());
          e.setUserData(START_TAG_END, tagEnd, null);
          // The element starts at the last '<' before the end of its start tag.
          e.setUserData(START, text.lastIndexOf('<', tagEnd - 1), null);
          // appendChild returns the new element, which becomes the parent of the elements that
          // follow.
          current = current.appendChild(e);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
          // The end offset is set on the element being closed, and the walk then goes back up to
          // its parent.
          current.setUserData(END, offset(text, locator.getLineNumber(), locator.getColumnNumber()), null);
          current = current.getParentNode();
        }
      });
      return dom;
    } catch (ParserConfigurationException | SAXException | java.io.IOException e) {
      throw new XMLOperationException(e.getMessage(), e);
    }
  }

  /**
   * @return The value escaped for a double-quoted attribute.
   */
  private static String escape(String value) {
    // Null becomes an empty value. Apostrophes are left as they are, since the value goes in
    // double quotes unless the caller escapes them.
    return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
  }
}
