/*
 * Reads the XML of a DITA image map into an ImageMapModel. The fragment is wrapped in a synthetic
 * root that declares the namespaces in scope and is parsed with a namespace-aware DOM parser. Then
 * the direct children of the first imagemap element are scanned. Each image adds its href to the
 * model, and each area adds an ImageMapArea built from its shape, coords and first xref. Every
 * parse failure is reported as a JAXBException.
 */
package ro.dalvetec.ecss.imagemap;

import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import ro.dalvetec.ecss.extensions.api.AuthorAccess;

/**
 * Reads image maps from their XML.
 */
public class ImageMapFactory {
  /**
   * The single instance.
   */
  private static final ImageMapFactory INSTANCE = new ImageMapFactory();

  /**
   * @return The single instance.
   */
  public static ImageMapFactory getInstance() {
    // One shared instance is used, and it keeps no state between calls.
    return INSTANCE;
  }

  /**
   * Reads an image map.
   * 
   * @param framework The framework of the document.
   * @param authorAccess The access to the editor.
   * @param fontSize The font size of the labels, in pixels.
   * @param editorLocation The location of the document.
   * @param namespaces2Prefix The namespaces in scope and their prefixes.
   * @param content The XML of the image map (for DITA, the imagemap element).
   * @return The {@link ImageMapModel}.
   * @throws JAXBException When the XML cannot be read.
   * @throws MalformedURLException When the document location is not valid.
   */
  public Object getImageMap(SupportedFrameworks framework, AuthorAccess authorAccess, int fontSize,
      URL editorLocation, Map<String, String> namespaces2Prefix, String content)
      throws JAXBException, MalformedURLException {
    // Wrapping lets the fragment use prefixes declared only in the enclosing document. Without it,
    // such a fragment would fail to parse.
    StringBuilder wrapped = new StringBuilder("<imagemap-content");
    for (Map.Entry<String, String> ns : namespaces2Prefix.entrySet()) {
      String prefix = ns.getValue();
      // Keys are namespace URIs and values are prefixes. An entry with no URI is skipped.
      if (ns.getKey() == null || ns.getKey().isEmpty()) {
        continue;
      }
      wrapped.append(prefix == null || prefix.isEmpty() ? " xmlns" : " xmlns:" + prefix)
          .append("=\"").append(ns.getKey().replace("&", "&amp;").replace("\"", "&quot;")).append('"');
    }
    wrapped.append('>').append(content).append("</imagemap-content>");

    Document doc;
    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // Namespace awareness is needed because elements are matched by getLocalName, which gives
      // null otherwise.
      dbf.setNamespaceAware(true);
      dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      // With this feature, any DOCTYPE in the content makes parsing fail, and the failure is
      // reported as a JAXBException.
      dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(wrapped.toString())));
    } catch (ParserConfigurationException | SAXException | IOException e) {
      // Parser and I/O errors are rethrown as JAXBException so that callers handle a single
      // exception type.
      throw new JAXBException("Image map cannot be parsed: " + e.getMessage(), e);
    }

    ImageMapModel model = new ImageMapModel(editorLocation, fontSize);
    // The first imagemap element at any depth inside the wrapper is used, and any later ones are
    // ignored.
    Element imageMap = firstDescendant(doc.getDocumentElement(), "imagemap");
    if (imageMap == null) {
      throw new JAXBException("No imagemap element found.");
    }
    // Only direct children are read, in document order, and they are matched by local name
    // whatever their namespace.
    for (Node child = imageMap.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element) {
        String name = child.getLocalName();
        if ("image".equals(name)) {
          // An image with no href attribute adds "", since DOM getAttribute returns an empty
          // string for a missing attribute.
          model.addImage(((Element) child).getAttribute("href"));
        } else if ("area".equals(name)) {
          Element area = (Element) child;
          // The first xref anywhere inside the area supplies the link, and its text is trimmed to
          // form the label.
          Element xref = firstDescendant(area, "xref");
          AreaLink link = new AreaLink(xref == null ? null : xref.getAttribute("href"),
              xref == null ? null : xref.getTextContent().trim());
          // The image index is always 0 and the bounds are null here. A missing shape or coords
          // element gives null, which ImageMapArea stores as "".
          model.addArea(new ImageMapArea(0, text(firstDescendant(area, "shape")),
              text(firstDescendant(area, "coords")), link, null));
        }
      }
    }
    return model;
  }

  /**
   * @param element An element, may be <code>null</code>.
   * @return Its text, or <code>null</code>.
   */
  private static String text(Element element) {
    // getTextContent joins all the text inside the element, including the text of nested elements.
    return element == null ? null : element.getTextContent();
  }

  /**
   * @param parent An element.
   * @param localName A local name.
   * @return The element itself when it has that name, else its first descendant with it.
   */
  private static Element firstDescendant(Element parent, String localName) {
    // The element itself is checked first, then its descendants in document order, matched by
    // local name in any namespace.
    if (localName.equals(parent.getLocalName())) {
      return parent;
    }
    NodeList list = parent.getElementsByTagNameNS("*", localName);
    return list.getLength() > 0 ? (Element) list.item(0) : null;
  }
}
