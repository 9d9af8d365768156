/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here: it loads
 * a map file into the Author model the DITA Maps Manager shows, and edits it. The map is parsed
 * with the JDK's DOM parser (the external DTD is not read); its elements become element nodes
 * with their attributes, each taking a start and an end offset as in the engine (one sentinel
 * each, text takes none). The controller answers the queries the Maps Manager and its actions
 * make of a loaded map and makes their edits on the map's DOM document: whole elements are cut,
 * copied and inserted, attributes are set. The map file is written again after each edit (or
 * group of edits), indented, and the view is told to show the map again.
 */
package ro.dalvetec.ecss.dita.mapeditor.view;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.dom.AuthorDomDocument;
import ro.dalvetec.ecss.dom.AuthorDomNode;
import ro.dalvetec.ecss.dom.AuthorElementImpl;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocumentFragment;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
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
    return load(url, () -> { });
  }

  /**
   * @param url The map file.
   * @param changed Called after the map was edited and saved.
   * @return The controller of the loaded map.
   * @throws IOException If the map cannot be read or parsed.
   */
  public static AuthorDocumentController2 load(URL url, Runnable changed) throws IOException {
    MapModel map = new MapModel(url, changed);
    return (AuthorDocumentController2) Proxy.newProxyInstance(MapDocumentLoader.class.getClassLoader(),
        new Class[] {AuthorDocumentController2.class}, (proxy, method, args) -> {
          switch (method.getName()) {
            case "getAuthorDocumentNode":
            case "getModel":
            case "getDocument":
              return map.document;
            case "getNodeAtOffset":
              return nodeAt(map.document, (Integer) args[0]);
            case "getNodesToSelect":
              return map.nodesIn((Integer) args[0], (Integer) args[1]);
            case "isEditable":
              return Boolean.TRUE;
            case "beginCompoundEdit":
              map.editDepth++;
              return null;
            case "endCompoundEdit":
              map.editDepth--;
              map.edited(false);
              return null;
            case "cancelCompoundEdit":
              map.editDepth--;
              map.edited(true);
              return null;
            case "createDocumentFragment":
              return map.fragment((Integer) args[0], (Integer) args[1]);
            case "serializeFragmentToXML":
              return serialize(((Fragment) args[0]).nodes);
            case "delete":
              map.delete((Integer) args[0], (Integer) args[1]);
              return Boolean.TRUE;
            case "deleteNode":
              map.delete(((AuthorNode) args[0]).getStartOffset(), ((AuthorNode) args[0]).getEndOffset());
              return Boolean.TRUE;
            case "insertFragment":
              map.insert((Integer) args[0], ((Fragment) args[1]).nodes);
              return null;
            case "insertXMLFragment":
              map.insert((Integer) args[1], map.parseFragment((String) args[0]));
              return null;
            case "setAttribute":
              map.setAttribute((String) args[0], ((AttrValue) args[1]).getValue(), (AuthorElement) args[2]);
              return null;
            case "removeAttribute":
              map.setAttribute((String) args[0], null, (AuthorElement) args[1]);
              return null;
            case "equals":
              return proxy == args[0];
            case "hashCode":
              return System.identityHashCode(proxy);
            case "toString":
              return "Map " + map.document.getSystemID();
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

  /**
   * @return The XML of the nodes.
   */
  private static String serialize(List<Node> nodes) {
    StringWriter out = new StringWriter();
    try {
      Transformer t = TransformerFactory.newDefaultInstance().newTransformer();
      t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      for (Node node : nodes) {
        t.transform(new DOMSource(node), new StreamResult(out));
      }
    } catch (TransformerException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
    return out.toString();
  }

  /**
   * Copied map elements.
   */
  private static final class Fragment implements AuthorDocumentFragment {
    private final List<Node> nodes = new ArrayList<>();
    private final List<AuthorNode> authorNodes = new ArrayList<>();
    private int length;

    @Override
    public List<AuthorNode> getContentNodes() {
      return authorNodes;
    }

    @Override
    public int getLength() {
      return length;
    }
  }

  /**
   * A map: its DOM document and the Author model built from it.
   */
  private static final class MapModel {
    private final URL url;
    private final Runnable changed;
    private final AuthorDomDocument document;
    private final Map<AuthorNode, Element> elements = new IdentityHashMap<>();
    private Document dom;
    private int editDepth;
    private boolean modified;

    MapModel(URL url, Runnable changed) throws IOException {
      this.url = url;
      this.changed = changed;
      document = new AuthorDomDocument(url.toExternalForm());
      document.setXMLBaseURL(url);
      dom = parse(new InputSource(url.toExternalForm()));
      build();
    }

    private static Document parse(InputSource source) throws IOException {
      try {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return factory.newDocumentBuilder().parse(source);
      } catch (ParserConfigurationException | SAXException e) {
        throw new IOException(e.getMessage(), e);
      }
    }

    /**
     * Builds the Author model from the DOM document and sets the sentinels of the text content.
     */
    private void build() {
      document.getContentNodes().clear();
      elements.clear();
      int length = build(document, dom.getDocumentElement(), 0);
      document.setOffsets(0, length);
      // The edits change the sentinels where they are made, so the positions move with them.
      int textLength = document.getTextDocument().getLength();
      sentinels(Math.min(length, textLength), textLength - length);
    }

    /**
     * Inserts (count &lt; 0) or removes sentinels of the text content.
     */
    private void sentinels(int offset, int count) {
      try {
        if (count < 0) {
          document.getTextDocument().insertString(offset, "\0".repeat(-count), null);
        } else if (count > 0) {
          document.getTextDocument().remove(offset, count);
        }
      } catch (BadLocationException e) {
        throw new IllegalStateException(e);
      }
    }

    private static int sentinels(Node node) {
      int count = node instanceof Element ? 2 : 0;
      for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
        count += sentinels(child);
      }
      return count;
    }

    private int build(AuthorDomNode parent, Element element, int offset) {
      AuthorElementImpl node = new AuthorElementImpl(element.getTagName(), element.getNamespaceURI());
      NamedNodeMap atts = element.getAttributes();
      for (int i = 0; i < atts.getLength(); i++) {
        if (!"http://www.w3.org/2000/xmlns/".equals(atts.item(i).getNamespaceURI())) {
          node.setAttribute(atts.item(i).getNodeName(), new AttrValue(atts.item(i).getNodeValue()));
        }
      }
      int start = offset++;
      for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (child instanceof Element) {
          offset = build(node, (Element) child, offset);
        }
      }
      node.setOffsets(start, offset);
      parent.addContentNode(node);
      elements.put(node, element);
      return offset + 1;
    }

    /**
     * @return The outermost elements that lie between the offsets.
     */
    List<AuthorNode> nodesIn(int start, int end) {
      List<AuthorNode> result = new ArrayList<>();
      collect(document, start, end, result);
      return result;
    }

    private static void collect(AuthorDomNode parent, int start, int end, List<AuthorNode> result) {
      for (AuthorNode child : parent.getContentNodes()) {
        if (child.getStartOffset() >= start && child.getEndOffset() <= end) {
          result.add(child);
        } else if (child.getEndOffset() >= start && child.getStartOffset() <= end) {
          collect((AuthorDomNode) child, start, end, result);
        }
      }
    }

    Fragment fragment(int start, int end) {
      Fragment fragment = new Fragment();
      for (AuthorNode node : nodesIn(start, end)) {
        fragment.authorNodes.add(node);
        fragment.nodes.add(elements.get(node).cloneNode(true));
        fragment.length += node.getEndOffset() - node.getStartOffset() + 1;
      }
      return fragment;
    }

    List<Node> parseFragment(String xml) throws AuthorOperationException {
      try {
        Element root = parse(new InputSource(new StringReader("<f>" + xml + "</f>"))).getDocumentElement();
        List<Node> nodes = new ArrayList<>();
        for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
          nodes.add(child);
        }
        return nodes;
      } catch (IOException e) {
        throw new AuthorOperationException(e.getMessage());
      }
    }

    void delete(int start, int end) {
      List<AuthorNode> nodes = nodesIn(start, end);
      for (AuthorNode node : nodes) {
        Element element = elements.get(node);
        element.getParentNode().removeChild(element);
        sentinels(nodes.get(0).getStartOffset(), sentinels(element));
      }
      build();
      edited(false);
    }

    /**
     * Inserts nodes at an offset: before the first child that starts there or later, in the
     * innermost element that holds the offset.
     */
    void insert(int offset, List<Node> nodes) {
      AuthorDomNode parent = (AuthorDomNode) document.getRootElement();
      Node before = null;
      for (boolean inner = true; inner;) {
        inner = false;
        before = null;
        for (AuthorNode child : parent.getContentNodes()) {
          if (child.getStartOffset() >= offset) {
            before = elements.get(child);
            break;
          } else if (offset <= child.getEndOffset()) {
            parent = (AuthorDomNode) child;
            inner = true;
            break;
          }
        }
      }
      Element target = elements.get(parent);
      for (Node node : nodes) {
        target.insertBefore(dom.importNode(node, true), before);
        sentinels(offset, -sentinels(node));
      }
      build();
      edited(false);
    }

    void setAttribute(String name, String value, AuthorElement element) {
      Element target = elements.get(element);
      if (value == null) {
        target.removeAttribute(name);
        ((AuthorElementImpl) element).removeAttribute(name);
      } else {
        target.setAttribute(name, value);
        ((AuthorElementImpl) element).setAttribute(name, new AttrValue(value));
      }
      edited(false);
    }

    /**
     * Saves the map once the edits are done, or reads it again when they are cancelled.
     *
     * @param cancel <code>true</code> when the edits are cancelled.
     */
    void edited(boolean cancel) {
      modified = true;
      if (editDepth > 0) {
        return;
      }
      modified = false;
      try {
        if (cancel) {
          dom = parse(new InputSource(url.toExternalForm()));
          build();
        } else {
          save();
        }
      } catch (IOException | TransformerException | URISyntaxException e) {
        throw new IllegalStateException(e.getMessage(), e);
      }
      changed.run();
    }

    private void save() throws IOException, TransformerException, URISyntaxException {
      strip(dom.getDocumentElement());
      Transformer t = TransformerFactory.newDefaultInstance().newTransformer();
      t.setOutputProperty(OutputKeys.INDENT, "yes");
      t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      DocumentType doctype = dom.getDoctype();
      if (doctype != null && doctype.getSystemId() != null) {
        if (doctype.getPublicId() != null) {
          t.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, doctype.getPublicId());
        }
        t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, doctype.getSystemId());
      }
      t.transform(new DOMSource(dom), new StreamResult(new File(url.toURI())));
    }

    /**
     * Drops the white space between the elements of element-only content, so the map is indented
     * anew.
     */
    private static void strip(Element element) {
      boolean mixed = false;
      for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
        mixed |= child.getNodeType() == Node.TEXT_NODE && !child.getNodeValue().isBlank();
      }
      for (Node child = element.getFirstChild(); child != null;) {
        Node next = child.getNextSibling();
        if (child instanceof Element) {
          strip((Element) child);
        } else if (!mixed && child.getNodeType() == Node.TEXT_NODE) {
          element.removeChild(child);
        }
        child = next;
      }
    }
  }
}
