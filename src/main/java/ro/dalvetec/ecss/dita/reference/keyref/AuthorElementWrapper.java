/*
 * Shows an Author element's attributes through the SAX Attributes interface, so filters written
 * for SAX parsing can check Author nodes. Index lookups read the attribute name at that index from
 * the element and then fetch its value by that name. Name lookups scan the indexes in order and
 * return the first match. Every attribute reports an empty namespace URI and the type "CDATA".
 */
package ro.dalvetec.ecss.dita.reference.keyref;

import org.xml.sax.Attributes;

import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;

/**
 * The attributes of an Author element seen as SAX attributes, so the filters written for SAX
 * parsing can check Author nodes.
 */
public class AuthorElementWrapper implements Attributes {

  private final AuthorElement element;

  /**
   * @param element The element.
   */
  public AuthorElementWrapper(AuthorElement element) {
    this.element = element;
  }

  @Override
  public int getLength() {
    return element.getAttributesCount();
  }

  @Override
  public String getURI(int index) {
    return "";
  }

  @Override
  public String getLocalName(int index) {
    // The local name is the part after the first colon of the qualified name, so "xml:lang" gives
    // "lang"; a name without a prefix is returned as it is.
    String qName = getQName(index);
    if (qName == null) {
      return null;
    }
    int colon = qName.indexOf(':');
    return colon >= 0 ? qName.substring(colon + 1) : qName;
  }

  @Override
  public String getQName(int index) {
    // Indexes outside 0 to getLength() minus one give null without reaching the element.
    return index >= 0 && index < getLength() ? element.getAttributeAtIndex(index) : null;
  }

  @Override
  public String getType(int index) {
    return index >= 0 && index < getLength() ? "CDATA" : null;
  }

  @Override
  public String getValue(int index) {
    String qName = getQName(index);
    return qName != null ? getValue(qName) : null;
  }

  @Override
  public int getIndex(String uri, String localName) {
    for (int i = 0; i < getLength(); i++) {
      // Only the local name is compared and the uri argument is not, so the first attribute with
      // that local name under any prefix matches.
      if (localName.equals(getLocalName(i))) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public int getIndex(String qName) {
    for (int i = 0; i < getLength(); i++) {
      if (qName.equals(getQName(i))) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public String getType(String uri, String localName) {
    return getIndex(uri, localName) >= 0 ? "CDATA" : null;
  }

  @Override
  public String getType(String qName) {
    return getIndex(qName) >= 0 ? "CDATA" : null;
  }

  @Override
  public String getValue(String uri, String localName) {
    int i = getIndex(uri, localName);
    return i >= 0 ? getValue(i) : null;
  }

  @Override
  public String getValue(String qName) {
    AttrValue v = element.getAttribute(qName);
    return v != null ? v.getValue() : null;
  }
}
