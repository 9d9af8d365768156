/*
 * Tracks namespace bindings as a stack of prefix and namespace pairs. Callers push with addMapping
 * and pop with removeLastMapping while walking into and out of elements, or rebuild the whole
 * stack from a DOM element with update. Lookups scan from the newest pair, so an inner declaration
 * hides an outer one with the same prefix. A null prefix is always treated as the default prefix
 * "".
 */
package ro.dalvetec.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The prefix to namespace mappings in scope at a place in a document, as a stack: the mappings
 * added last hide the earlier ones of the same prefix.
 */
public class ProxyNamespaceMapping {

  /**
   * The mappings, each a prefix ("" for the default namespace) and a namespace, the last added
   * last.
   */
  private final List<String[]> mappings = new ArrayList<String[]>();

  /**
   * Adds a mapping.
   *
   * @param prefix    The prefix, "" for the default namespace.
   * @param namespace The namespace.
   */
  public void addMapping(String prefix, String namespace) {
    // A null prefix is stored as "", so lookups of null and "" match.
    mappings.add(new String[] {prefix != null ? prefix : "", namespace});
  }

  /**
   * Removes the mapping added last.
   */
  public void removeLastMapping() {
    // Popping an empty stack does nothing.
    if (!mappings.isEmpty()) {
      mappings.remove(mappings.size() - 1);
    }
  }

  /**
   * @param prefix A prefix, "" for the default namespace.
   * @return The namespace the prefix is bound to, <code>null</code> when it is not bound.
   */
  public String getNamespaceForPrefix(String prefix) {
    String p = prefix != null ? prefix : "";
    // Scans newest first, so the innermost binding of the prefix wins.
    for (int i = mappings.size() - 1; i >= 0; i--) {
      if (mappings.get(i)[0].equals(p)) {
        return mappings.get(i)[1];
      }
    }
    return null;
  }

  /**
   * @param namespace A namespace.
   * @return A prefix bound to the namespace and not hidden by a later mapping ("" for the default
   *         namespace), <code>null</code> when there is none.
   */
  public String getPrefixForNamespace(String namespace) {
    if (namespace == null) {
      return null;
    }
    for (int i = mappings.size() - 1; i >= 0; i--) {
      String[] m = mappings.get(i);
      // A pair counts only while its prefix still maps to this namespace, so after a bound to n1
      // and then a bound to n2, a lookup of n1 returns null.
      if (namespace.equals(m[1]) && namespace.equals(getNamespaceForPrefix(m[0]))) {
        return m[0];
      }
    }
    return null;
  }

  /**
   * Replaces the mappings with the namespace declarations in scope at an element.
   *
   * @param element The element.
   */
  public void update(Element element) {
    // Any mappings pushed before are discarded.
    mappings.clear();
    List<Element> path = new ArrayList<Element>();
    for (Node n = element; n instanceof Element; n = n.getParentNode()) {
      // Inserting at 0 puts the root first, so the element's own declarations come last and hide
      // its ancestors'.
      path.add(0, (Element) n);
    }
    for (Element e : path) {
      NamedNodeMap attributes = e.getAttributes();
      for (int i = 0; i < attributes.getLength(); i++) {
        Attr a = (Attr) attributes.item(i);
        String name = a.getName();
        // Only attributes named xmlns or xmlns:prefix are read; xmlns:p="u" binds p to u.
        if ("xmlns".equals(name)) {
          addMapping("", a.getValue());
        } else if (name.startsWith("xmlns:")) {
          addMapping(name.substring(6), a.getValue());
        }
      }
    }
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (String[] m : mappings) {
      // Lists the pairs oldest first as prefix=namespace, separated by spaces; the default
      // namespace shows as =namespace.
      sb.append(m[0]).append('=').append(m[1]).append(' ');
    }
    return sb.toString().trim();
  }
}
