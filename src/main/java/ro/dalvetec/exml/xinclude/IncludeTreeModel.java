/*
 * Swing tree model with the chosen document as root and its ID-bearing elements as nodes. Every
 * setDocument or setFilter rebuilds the whole tree into an identity map from each node to its
 * child list. Listeners then get one treeStructureChanged event from the root. Lookups use
 * identity, so callers must pass the very URL and Element objects the model holds.
 */
package ro.dalvetec.exml.xinclude;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The tree of the XInclude dialog: the chosen document (a URL) as root and its ID-bearing elements
 * under it, each under its closest ID-bearing ancestor. With a filter, the elements whose text
 * contains it are listed flat under the root.
 */
public class IncludeTreeModel implements TreeModel {

  /**
   * The listeners.
   */
  private final EventListenerList listeners = new EventListenerList();

  /**
   * The document, <code>null</code> when none is chosen.
   */
  private URL root;

  /**
   * The elements with an ID.
   */
  private List<Element> elements = Collections.emptyList();

  /**
   * The children of each node.
   */
  private final Map<Object, List<Element>> children = new IdentityHashMap<>();

  /**
   * The filter, empty for none.
   */
  private String filter = "";

  /**
   * Sets the document and its ID-bearing elements.
   *
   * @param url      The document.
   * @param elements The elements with an ID, in document order.
   */
  public void setDocument(URL url, List<Element> elements) {
    this.root = url;
    // The list is copied, so later changes to the caller's list do not alter the tree. A null list
    // gives no elements.
    this.elements = elements != null ? new ArrayList<>(elements) : Collections.<Element>emptyList();
    rebuild();
  }

  /**
   * @param filter The text the shown elements must contain, empty for all.
   */
  public void setFilter(String filter) {
    // Null is treated the same as the empty filter, which shows all elements.
    this.filter = filter != null ? filter : "";
    rebuild();
  }

  /**
   * Groups the elements under their parents and notifies the listeners.
   */
  private void rebuild() {
    // Cleared first, so nodes from the previous document or filter never linger.
    children.clear();
    if (root != null) {
      children.put(root, new ArrayList<>());
      // The filter and the display text are both lowercased with the English locale, so matching
      // ignores case: filter "Intro" matches text "the introduction".
      String f = filter.toLowerCase(Locale.ENGLISH);
      for (Element element : elements) {
        if (!f.isEmpty()) {
          // Matching elements get no child list of their own, so under a filter they are all
          // leaves directly under the root.
          if (XIncludeResult.getDisplayText(element, true).toLowerCase(Locale.ENGLISH).contains(f)) {
            children.get(root).add(element);
          }
        } else {
          Object parent = root;
          // The walk looks for the nearest ancestor that already has a child list. Because
          // elements come in document order, an ID-bearing ancestor is added before its
          // descendants. With section(id) > para > figure(id), figure goes under section; with no
          // such ancestor, the element goes under the root.
          for (Node n = element.getParentNode(); n != null; n = n.getParentNode()) {
            if (n instanceof Element && children.containsKey(n)) {
              parent = n;
              break;
            }
          }
          children.get(parent).add(element);
          // Every unfiltered element gets an empty list, so later descendants can find it as a
          // parent and it stays a leaf until one is added.
          children.put(element, new ArrayList<>());
        }
      }
    }
    // With no document, the event carries a null path.
    TreeModelEvent event = new TreeModelEvent(this, root != null ? new TreePath(root) : null);
    for (TreeModelListener l : listeners.getListeners(TreeModelListener.class)) {
      l.treeStructureChanged(event);
    }
  }

  @Override
  public Object getRoot() {
    return root;
  }

  /**
   * @param parent A node.
   * @return Its children.
   */
  private List<Element> childrenOf(Object parent) {
    List<Element> list = children.get(parent);
    // An unknown node gives an empty list, so it has no children, reports index -1 for any child,
    // and getChild throws for any index.
    return list != null ? list : Collections.<Element>emptyList();
  }

  @Override
  public Object getChild(Object parent, int index) {
    return childrenOf(parent).get(index);
  }

  @Override
  public int getChildCount(Object parent) {
    return childrenOf(parent).size();
  }

  @Override
  public boolean isLeaf(Object node) {
    // The root never reports as a leaf, even when it has no elements.
    return node != root && childrenOf(node).isEmpty();
  }

  /**
   * Editing is not supported; the new value is dropped.
   */
  @Override
  public void valueForPathChanged(TreePath path, Object newValue) {
  }

  @Override
  public int getIndexOfChild(Object parent, Object child) {
    // Gives -1 when the child is not listed under this parent.
    return childrenOf(parent).indexOf(child);
  }

  @Override
  public void addTreeModelListener(TreeModelListener l) {
    listeners.add(TreeModelListener.class, l);
  }

  @Override
  public void removeTreeModelListener(TreeModelListener l) {
    listeners.remove(TreeModelListener.class, l);
  }
}
