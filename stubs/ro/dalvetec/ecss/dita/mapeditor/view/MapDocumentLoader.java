/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here: it loads
 * a map file into the Author model the DITA Maps Manager shows. The map is parsed with the JDK's
 * SAX parser into element nodes with their attributes; each element takes a start and an end
 * offset as in the engine (one sentinel each), text is not kept. The controller answers the
 * queries the Maps Manager and its actions make of a loaded map; editing is not supported.
 */
package ro.dalvetec.ecss.dita.mapeditor.view;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.dom.AuthorDomDocument;
import ro.dalvetec.ecss.dom.AuthorDomNode;
import ro.dalvetec.ecss.dom.AuthorElementImpl;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * Loads a map file into the Author model.
 */
public final class MapDocumentLoader {

  private MapDocumentLoader() {
  }

  /**
   * @param url The map file.
   * @return The controller of the loaded map.
   * @throws IOException If the map cannot be read or parsed.
   */
  public static AuthorDocumentController2 load(URL url) throws IOException {
    final AuthorDomDocument document = new AuthorDomDocument(url.toExternalForm());
    document.setXMLBaseURL(url);
    final Deque<AuthorDomNode> open = new ArrayDeque<>();
    final int[] offset = {0};
    open.push(document);
    try (InputStream in = url.openStream()) {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.newSAXParser().parse(in, new DefaultHandler() {
        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) {
          AuthorElementImpl element = new AuthorElementImpl(qName, uri.isEmpty() ? null : uri);
          for (int i = 0; i < atts.getLength(); i++) {
            element.setAttribute(atts.getQName(i), new AttrValue(atts.getValue(i)));
          }
          element.setOffsets(offset[0]++, -1);
          open.peek().addContentNode(element);
          open.push(element);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
          AuthorDomNode element = open.pop();
          element.setOffsets(element.getStartOffset(), offset[0]++);
        }
      }, url.toExternalForm());
    } catch (ParserConfigurationException | SAXException e) {
      throw new IOException(e.getMessage(), e);
    }
    document.setOffsets(0, offset[0]);
    return (AuthorDocumentController2) Proxy.newProxyInstance(MapDocumentLoader.class.getClassLoader(),
        new Class[] {AuthorDocumentController2.class}, (proxy, method, args) -> {
          switch (method.getName()) {
            case "getAuthorDocumentNode":
            case "getModel":
              return document;
            case "getNodeAtOffset":
              return nodeAt(document, (Integer) args[0]);
            case "isEditable":
              return Boolean.FALSE;
            case "equals":
              return proxy == args[0];
            case "hashCode":
              return System.identityHashCode(proxy);
            case "toString":
              return "Map " + document.getSystemID();
            default:
              throw new UnsupportedOperationException(method.getName());
          }
        });
  }

  /**
   * @return The deepest node that holds the offset.
   */
  private static AuthorNode nodeAt(AuthorNode node, int offset) throws BadLocationException {
    if (offset < node.getStartOffset() || offset > node.getEndOffset()) {
      throw new BadLocationException("Outside the document", offset);
    }
    List<AuthorNode> children = node instanceof AuthorDomNode
        ? ((AuthorDomNode) node).getContentNodes() : new ArrayList<>();
    for (AuthorNode child : children) {
      if (offset >= child.getStartOffset() && offset <= child.getEndOffset()) {
        return nodeAt(child, offset);
      }
    }
    return node;
  }
}
