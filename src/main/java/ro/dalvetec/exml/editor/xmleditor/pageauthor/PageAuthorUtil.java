/*
 * Decides whether two Author page nodes stand for the same item, so a node can be found again
 * after the page is rebuilt. checkNodes compares identity, then node type, name and namespace.
 * checkSchemaNodes builds on it and, outside read-only parts, also requires equal "name" and
 * "value" attribute values on elements. Both take the same arguments as NodeChecker.check, so
 * either can be passed as a NodeChecker method reference.
 */
package ro.dalvetec.exml.editor.xmleditor.pageauthor;

import java.util.Objects;

import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * Compares nodes of the Author page, to find again a node after the page was rebuilt.
 */
public final class PageAuthorUtil {

  /**
   * The attribute naming the properties, definitions and pattern properties of the Author view
   * of a JSON Schema.
   */
  private static final String NAME_ATTRIBUTE = "name";
  /**
   * The attribute holding the pattern of a pattern property.
   */
  private static final String VALUE_ATTRIBUTE = "value";

  private PageAuthorUtil() {
  }

  /**
   * Two nodes are the same item when they have the same kind, name and namespace.
   *
   * @param node1 A node.
   * @param node2 Another node.
   * @param readOnlyContext <code>true</code> when the nodes are in a read-only part of the page.
   * @return <code>true</code> if they stand for the same item.
   */
  public static boolean checkNodes(AuthorNode node1, AuthorNode node2, boolean readOnlyContext) {
    // The identity test also makes two null nodes equal.
    if (node1 == node2) {
      return true;
    }
    // A single null never matches a real node.
    if (node1 == null || node2 == null) {
      return false;
    }
    // Objects.equals lets two missing names or namespaces count as equal. The read-only flag plays
    // no part here.
    return node1.getType() == node2.getType()
        && Objects.equals(node1.getName(), node2.getName())
        && Objects.equals(node1.getNamespace(), node2.getNamespace());
  }

  /**
   * Like {@link #checkNodes(AuthorNode, AuthorNode, boolean)}, and for the elements of a JSON
   * Schema also the same "name" and "value" attributes (a property, definition or pattern
   * property is known by them). In a read-only part only the names are compared.
   *
   * @param node1 A node.
   * @param node2 Another node.
   * @param readOnlyContext <code>true</code> when the nodes are in a read-only part of the page.
   * @return <code>true</code> if they stand for the same item.
   */
  public static boolean checkSchemaNodes(AuthorNode node1, AuthorNode node2, boolean readOnlyContext) {
    boolean same = checkNodes(node1, node2, readOnlyContext);
    // The attributes are compared only when the base check already matched, outside read-only
    // parts, for distinct objects, and when both nodes are elements. In every other case the base
    // result stands.
    if (same && !readOnlyContext && node1 != node2
        && node1 instanceof AuthorElement && node2 instanceof AuthorElement) {
      // Both attributes must agree. Two "property" elements named "id" and "title" give false,
      // even though type, name and namespace match.
      same = sameAttribute((AuthorElement) node1, (AuthorElement) node2, NAME_ATTRIBUTE)
          && sameAttribute((AuthorElement) node1, (AuthorElement) node2, VALUE_ATTRIBUTE);
    }
    return same;
  }

  private static boolean sameAttribute(AuthorElement e1, AuthorElement e2, String name) {
    AttrValue a1 = e1.getAttribute(name);
    AttrValue a2 = e2.getAttribute(name);
    // An attribute missing on both sides counts as equal, and a missing attribute never equals a
    // present one with a non-null value.
    return Objects.equals(a1 != null ? a1.getValue() : null, a2 != null ? a2.getValue() : null);
  }
}
