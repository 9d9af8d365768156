/*
 * Lists the elements of an XML document that carry an ID, and builds the xpointer and tree label
 * for each, alongside an immutable record of the values the XInclude dialog inserts. loadIds
 * parses the URL into a DOM, optionally with XIncludes expanded first, then walks it with
 * collectIds. getId decides what counts as an ID, and both getXPointer and getDisplayText rely on
 * it. The four record fields are set once in the constructor and only read afterwards.
 */
package ro.dalvetec.exml.xinclude;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import ro.dalvetec.xml.catalogresolver.CatalogResolverFactory;

/**
 * What the XInclude dialog inserts: the href, the xpointer, the parse mode and whether a fallback is
 * wanted. Also reads the ID-bearing elements of a document, which are the parts that can be included.
 */
public class XIncludeResult {

  /**
   * The href.
   */
  private final String href;

  /**
   * The xpointer, empty for the whole document.
   */
  private final String xpointer;

  /**
   * <code>true</code> for parse="xml", <code>false</code> for parse="text".
   */
  private final boolean parseXml;

  /**
   * <code>true</code> to add a fallback element.
   */
  private final boolean fallback;

  /**
   * Constructor.
   *
   * @param href     The href.
   * @param xpointer The xpointer, empty for the whole document.
   * @param parseXml <code>true</code> for parse="xml", <code>false</code> for parse="text".
   * @param fallback <code>true</code> to add a fallback element.
   */
  public XIncludeResult(String href, String xpointer, boolean parseXml, boolean fallback) {
    this.href = href;
    this.xpointer = xpointer;
    this.parseXml = parseXml;
    this.fallback = fallback;
  }

  /**
   * @return The href.
   */
  public String getHref() {
    return href;
  }

  /**
   * @return The xpointer, empty for the whole document.
   */
  public String getXPointer() {
    return xpointer;
  }

  /**
   * @return <code>true</code> for parse="xml", <code>false</code> for parse="text".
   */
  public boolean isParseXml() {
    return parseXml;
  }

  /**
   * @return <code>true</code> to add a fallback element.
   */
  public boolean isFallback() {
    return fallback;
  }

  /**
   * Reads the elements of a document that have an ID (<code>xml:id</code> or <code>id</code>), in
   * document order.
   *
   * @param url           The document.
   * @param xincludeAware <code>true</code> to resolve the XIncludes of the document first, so the
   *                      IDs of the included parts are listed too.
   * @return The elements with an ID.
   * @throws IOException When the document cannot be read or is not well-formed XML.
   */
  public static List<Element> loadIds(URL url, boolean xincludeAware) throws IOException {
    Document doc;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Namespace awareness is what lets hasAttributeNS find xml:id by the XML namespace URI in
      // getId; without it only the plain id attribute would be seen.
      factory.setNamespaceAware(true);
      factory.setXIncludeAware(xincludeAware);
      DocumentBuilder builder = factory.newDocumentBuilder();
      // Entities and external DTDs are resolved through the catalog resolver rather than fetched
      // directly.
      builder.setEntityResolver(CatalogResolverFactory.getEntityResolver());
      try (InputStream in = url.openStream()) {
        InputSource source = new InputSource(in);
        // The system ID is the URL's external form, so relative references in the document, such
        // as XInclude hrefs or a DTD path, resolve against where the document lives and not
        // against the working directory.
        source.setSystemId(url.toExternalForm());
        doc = builder.parse(source);
      }
    } catch (SAXException | ParserConfigurationException e) {
      // Parser setup and well-formedness failures are rewrapped so that callers deal with one
      // exception type, as the method's contract promises.
      throw new IOException(e.getMessage(), e);
    }
    List<Element> ids = new ArrayList<>();
    collectIds(doc.getDocumentElement(), ids);
    return ids;
  }

  /**
   * @param element An element.
   * @param ids     Receives the element and its descendants that have an ID.
   */
  private static void collectIds(Element element, List<Element> ids) {
    // The walk is pre-order and depth-first, so a parent with an ID is added before any of its
    // descendants; this gives document order.
    if (getId(element) != null) {
      ids.add(element);
    }
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element) {
        collectIds((Element) child, ids);
      }
    }
  }

  /**
   * @param element An element.
   * @return Its <code>xml:id</code>, else its <code>id</code>, <code>null</code> if it has none.
   */
  static String getId(Element element) {
    // xml:id takes precedence over id. An attribute that is present but empty returns "" and not
    // null, so the element still counts as having an ID.
    if (element.hasAttributeNS(XMLConstants.XML_NS_URI, "id")) {
      return element.getAttributeNS(XMLConstants.XML_NS_URI, "id");
    }
    if (element.hasAttribute("id")) {
      return element.getAttribute("id");
    }
    return null;
  }

  /**
   * The xpointer that selects an element: its ID (a shorthand pointer).
   *
   * @param element An element with an ID.
   * @return The xpointer.
   */
  public static String getXPointer(Element element) {
    String id = getId(element);
    // An element without an ID yields "", the same value the record uses to mean the whole
    // document.
    return id != null ? id : "";
  }

  /**
   * The text shown for an element in the dialog tree: the element name and its ID.
   *
   * @param element      An element.
   * @param qualified    <code>true</code> for the qualified name, <code>false</code> for the local
   *                     name.
   * @return The text.
   */
  public static String getDisplayText(Element element, boolean qualified) {
    // The local name is null for elements built by non-namespace DOM methods, so the node name is
    // used then. For example, an element d:topic with xml:id t1 and qualified false gives "topic
    // [t1]".
    String name = qualified || element.getLocalName() == null ? element.getNodeName() : element.getLocalName();
    String id = getId(element);
    return id != null ? name + " [" + id + "]" : name;
  }
}
