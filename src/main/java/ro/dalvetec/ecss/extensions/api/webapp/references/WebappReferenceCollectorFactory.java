/*
 * Walks an author document depth-first, parent before children, and gathers every element that
 * carries any of the listed reference attributes. The result keeps document order.
 */
package ro.dalvetec.ecss.extensions.api.webapp.references;

import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * Collects the references of a document edited in the web author: the elements whose href,
 * conref or keyref attribute points elsewhere, in document order.
 */
public class WebappReferenceCollectorFactory {
  /**
   * The attributes that hold a reference.
   */
  private static final String[] REFERENCE_ATTRIBUTES = {"href", "conref", "keyref", "conkeyref"};

  /**
   * @param root The root of the document.
   * @return The elements holding a reference.
   */
  public List<AuthorElement> collectReferences(AuthorElement root) {
    List<AuthorElement> refs = new ArrayList<AuthorElement>();
    collect(root, refs);
    return refs;
  }

  /**
   * The recursion goes as deep as the element tree does.
   */
  private static void collect(AuthorNode node, List<AuthorElement> refs) {
    // Nodes that are not elements, such as text, are skipped and their content is not searched.
    if (node instanceof AuthorElement) {
      AuthorElement element = (AuthorElement) node;
      for (String att : REFERENCE_ATTRIBUTES) {
        if (element.getAttribute(att) != null) {
          refs.add(element);
          // Stops at the first attribute found, so an element with both href and conref is listed
          // once.
          break;
        }
      }
      // Children are visited after the element itself, which keeps the list in document order.
      for (AuthorNode child : element.getContentNodes()) {
        collect(child, refs);
      }
    }
  }
}
