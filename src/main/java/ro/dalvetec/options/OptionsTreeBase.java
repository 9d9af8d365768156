/*
 * Shows the preferences pages in a Swing tree that allows one selected node, and finds a page by
 * key with a depth-first walk from the model root. The walk tests a node's key before its children
 * and only descends into OptionsTreeContainer nodes, so the first match in pre-order wins.
 */
package ro.dalvetec.options;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeSelectionModel;

import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * The tree of the option pages in the preferences.
 */
public class OptionsTreeBase extends JTree {

  /**
   * The messages.
   */
  protected static final Translator messages = I18nManager.getTranslator();

  /**
   * Constructor.
   *
   * @param model The model, its root is an {@link OptionsTreeNode}.
   * @param settings How the tree is shown, may be <code>null</code>.
   */
  public OptionsTreeBase(TreeModel model, TreeSettings settings) {
    super(model);
    // A null settings object hides the root, as does settings that say it is not visible.
    setRootVisible(settings != null && settings.isRootVisible());
    // With handles shown, the top-level nodes can still be expanded when the root is hidden.
    setShowsRootHandles(true);
    getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
  }

  /**
   * @return The root node of the model.
   */
  public Object getRoot() {
    return getModel().getRoot();
  }

  /**
   * Finds the page with a key.
   *
   * @param key The key of a page.
   * @return The page, <code>null</code> when there is none.
   */
  public OptionPane findPane(String key) {
    return find(getRoot(), key);
  }

  /**
   * @param node A node.
   * @param key A key.
   * @return The page with the key under the node.
   */
  private static OptionPane find(Object node, String key) {
    // A null key never matches, so findPane(null) walks the whole tree and returns null; a
    // container whose own key matches is returned before its children are searched.
    if (node instanceof OptionPane && key != null && key.equals(((OptionPane) node).getKey())) {
      return (OptionPane) node;
    }
    // Nodes that are not containers end the search on their branch.
    if (node instanceof OptionsTreeContainer) {
      OptionsTreeContainer c = (OptionsTreeContainer) node;
      for (int i = 0; i < c.getChildCount(); i++) {
        OptionPane found = find(c.getChildAt(i), key);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
