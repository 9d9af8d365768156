/*
 * Produces the DOM form of a single value by reusing OptionsMap's XML writer. The value is put
 * into a throwaway map, stored to bytes and parsed back, then its value element is copied into the
 * caller's document. The result is the same element an options file holds inside an option.
 */
package ro.dalvetec.options;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import ro.dalvetec.exml.options.OptionSerialization;
import ro.dalvetec.xml.parser.DocumentBuilderProvider;

/**
 * Serializes persistent objects into DOM documents, in the XML form of the options files.
 */
public class OptionsDomSerializer {

  /**
   * The key the value is stored under while it is serialized.
   */
  private static final String KEY = "serialized";

  /**
   * The serialization setup.
   */
  private final OptionSerialization config;

  /**
   * Constructor.
   *
   * @param config The serialization setup.
   */
  public OptionsDomSerializer(OptionSerialization config) {
    this.config = config;
  }

  /**
   * Appends to a document a <code>serialized</code> element holding the element of the value.
   *
   * @param value The value, usually a persistent object.
   * @param document The document, without a root element.
   * @throws ValueSerializationException When the value cannot be serialized.
   */
  public void serialize(Object value, Document document) throws ValueSerializationException {
    // A fresh map with no defaults and no listeners, so putting the value fires no events and only
    // this one key is written.
    OptionsMap holder = new OptionsMap(false, null);
    holder.putObject(KEY, value);
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      holder.store(out);
      Document stored = DocumentBuilderProvider.newDocumentBuilder().parse(new ByteArrayInputStream(out.toByteArray()));
      Element wrapper = document.createElement(KEY);
      // The stored form is an options element holding one option element that holds the value
      // element, so two firstChild steps reach the value.
      Element option = firstChild(stored.getDocumentElement());
      Element valueElement = option != null ? firstChild(option) : null;
      if (valueElement != null) {
        // A deep import is required because the element belongs to the parsed document, not the
        // target one.
        wrapper.appendChild(document.importNode(valueElement, true));
      }
      // The wrapper becomes the document element, so the document must not have one yet; DOM
      // rejects a second root.
      document.appendChild(wrapper);
    } catch (IOException | SAXException | ParserConfigurationException e) {
      // Also reached when the value has a type the map cannot write, since store reports that as
      // an IOException.
      throw new ValueSerializationException("Cannot serialize " + value + ": " + e.getMessage(), e);
    }
  }

  /**
   * @param element An element.
   * @return Its first child element, <code>null</code> when none.
   */
  private static Element firstChild(Element element) {
    // Skips text, whitespace and comment nodes.
    for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        return (Element) n;
      }
    }
    return null;
  }
}
