/*
 * Given any node of a DITA document, reaches the root element and passes the text of its domains
 * and specializations attributes to Condition.collectAllProps, then returns the result as an
 * ordered set.
 */
package ro.dalvetec.ecss.conditions;

import java.util.LinkedHashSet;
import java.util.Set;

import ro.dalvetec.ecss.dita.map.checker.condition.Condition;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * Finds the profiling attributes a DITA document declares: the DITA profiling attributes and the
 * ones its root specializes from props, read from the domains and specializations attributes of
 * the root.
 */
public class ProfilingAttributesFinder {

  private final AuthorNode node;

  /**
   * @param node A node of the document.
   */
  public ProfilingAttributesFinder(AuthorNode node) {
    this.node = node;
  }

  /**
   * @return The profiling attribute names, or null when the document has no root element.
   */
  public Set<String> findAttributeNames() {
    // A document node is used as is, and any other node goes through its owner document; the
    // instanceof test guards the cast.
    AuthorDocument doc = node.getType() == AuthorNode.NODE_TYPE_DOCUMENT && node instanceof AuthorDocument
        ? (AuthorDocument) node : node.getOwnerDocument();
    AuthorElement root = doc != null ? doc.getRootElement() : null;
    // With no document or no root element the result is null, not an empty set, so callers can
    // tell this case apart.
    if (root == null) {
      return null;
    }
    AttrValue domains = root.getAttribute("domains");
    AttrValue specializations = root.getAttribute("specializations");
    // An absent attribute is passed as null. Copying into a LinkedHashSet keeps the order of the
    // returned names and drops repeats.
    return new LinkedHashSet<>(Condition.collectAllProps(
        domains != null ? domains.getValue() : null,
        specializations != null ? specializations.getValue() : null));
  }
}
