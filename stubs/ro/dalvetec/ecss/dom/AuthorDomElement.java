/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * an element of the engine document model, with its attributes in document order.
 */
package ro.dalvetec.ecss.dom;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ro.dalvetec.ecss.extensions.api.AuthorElementBaseInterface;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.NamespaceContext;

/**
 * An element of the engine document model.
 */
public class AuthorDomElement extends AuthorDomNode implements StructuredElement {

  private final Map<String, AttrValue> attributes = new LinkedHashMap<>();

  /**
   * @param qName The qualified name.
   * @param namespace The namespace, may be null.
   */
  public AuthorDomElement(String qName, String namespace) {
    super(NODE_TYPE_ELEMENT, qName, namespace);
  }

  @Override
  public AttrValue getAttribute(String name) {
    return attributes.get(name);
  }

  @Override
  public String getAttributeAtIndex(int index) {
    return new ArrayList<>(attributes.keySet()).get(index);
  }

  @Override
  public int getAttributesCount() {
    return attributes.size();
  }

  @Override
  public void removeAttribute(String name) {
    attributes.remove(name);
  }

  @Override
  public void setAttribute(String name, AttrValue value) {
    attributes.put(name, value);
  }

  @Override
  public String getLocalName() {
    String n = getName();
    int colon = n.indexOf(':');
    return colon >= 0 ? n.substring(colon + 1) : n;
  }

  @Override
  public AuthorElement getParentElement() {
    return getParent() instanceof AuthorElement ? (AuthorElement) getParent() : null;
  }

  /**
   * @return <code>true</code> for a list item: its class holds " topic/li ", or it is named li.
   */
  private boolean isListItem() {
    AttrValue cls = getAttribute("class");
    return cls != null ? (cls.getValue() + " ").contains(" topic/li ") : "li".equals(getLocalName());
  }

  @Override
  public boolean isListContext() {
    return isListItem() || isNestedItem();
  }

  @Override
  public boolean isSingleItem() {
    return getParent() instanceof AuthorDomElement && ((AuthorDomElement) getParent()).getChildElements().size() == 1;
  }

  @Override
  public boolean isNestedItem() {
    return getParentElement() instanceof AuthorDomElement && ((AuthorDomElement) getParentElement()).isListItem();
  }

  @Override
  public NamespaceContext getNamespaceContext() {
    final Map<String, String> prefixes = new LinkedHashMap<>();
    for (AuthorElementBaseInterface e = this; e != null; e = e.getParentElement()) {
      if (e instanceof AuthorDomElement) {
        for (Map.Entry<String, AttrValue> a : ((AuthorDomElement) e).attributes.entrySet()) {
          String k = a.getKey();
          String prefix = "xmlns".equals(k) ? "" : k.startsWith("xmlns:") ? k.substring(6) : null;
          if (prefix != null) {
            prefixes.putIfAbsent(a.getValue().getValue(), prefix);
          }
        }
      }
    }
    return new NamespaceContext() {
      @Override
      public String[] getNamespaces() {
        return prefixes.keySet().toArray(new String[0]);
      }

      @Override
      public String getPrefixForNamespace(String ns) {
        return prefixes.get(ns);
      }
    };
  }

  /**
   * @return The child elements.
   */
  public List<AuthorElement> getChildElements() {
    List<AuthorElement> result = new ArrayList<>();
    for (Object n : getContentNodes()) {
      if (n instanceof AuthorElement) {
        result.add((AuthorElement) n);
      }
    }
    return result;
  }
}
