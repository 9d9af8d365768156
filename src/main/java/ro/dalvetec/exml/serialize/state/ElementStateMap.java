/*
 * Maps element names to their ContentSettings. getSettings looks a name up by its full name, or by
 * local name alone when namespaces are ignored.
 */
package ro.dalvetec.exml.serialize.state;

import java.util.HashMap;

/**
 * The content settings of the elements of a document, by element name.
 */
public class ElementStateMap extends HashMap<QualifiedName, ContentSettings> {
  private static final long serialVersionUID = 1L;

  /**
   * <code>true</code> if the names are matched with their namespace.
   */
  private final boolean namespaceAware;

  /**
   * @param namespaceAware <code>true</code> to match the names with their namespace,
   * <code>false</code> to match the local names only.
   */
  public ElementStateMap(boolean namespaceAware) {
    this.namespaceAware = namespaceAware;
  }

  /**
   * @param name The name of an element.
   *
   * @return Its content settings, or <code>null</code>.
   */
  public ContentSettings getSettings(QualifiedName name) {
    if (namespaceAware) {
      return get(name);
    }
    // Scans all entries in turn. If several keys share the local name in different namespaces,
    // HashMap iteration order decides which one is returned.
    for (java.util.Map.Entry<QualifiedName, ContentSettings> entry : entrySet()) {
      if (entry.getKey().getLocalName().equals(name.getLocalName())) {
        return entry.getValue();
      }
    }
    return null;
  }
}
