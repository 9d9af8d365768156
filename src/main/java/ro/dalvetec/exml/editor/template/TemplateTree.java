/*
 * Shows the templates of the chosen kinds as a tree, through a FilterTree placed between the JTree
 * and the TemplateTreeModel. Only templates and categories whose names match the typed text stay
 * visible. The owning WizardPage is told on every selection whether a template is selected, and
 * its finish() is called when the user double-clicks a template or presses Enter on one.
 * Categories never trigger finish().
 */
package ro.dalvetec.exml.editor.template;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import ro.dalvetec.exml.editor.EditorTemplate;
import ro.dalvetec.exml.editor.WizardPage;
import ro.dalvetec.find.criteria.FindCriteria;
import ro.dalvetec.template.TemplateCategory;
import ro.dalvetec.ui.tree.FilterTree;
import ro.dalvetec.ui.tree.TreeExpansionUtil;

/**
 * The tree of the templates of a kind (new documents, new projects), filtered by a text typed by
 * the user. The page that owns it is told when a template is selected and when one is chosen
 * (double-click or Enter).
 */
public class TemplateTree extends JTree {
  private static final long serialVersionUID = 1L;

  /**
   * The templates.
   */
  private final TemplateTreeModel templates;

  /**
   * The templates shown.
   */
  private final FilterTree filtered;

  /**
   * <code>false</code> while the user has not typed a filter.
   */
  private boolean filterEnabled;

  /**
   * @param owner Told about the selection and the choice.
   * @param mode The kinds of templates shown ({@link ro.dalvetec.template.BuiltInTemplateManager} SHOW_ flags).
   */
  public TemplateTree(final WizardPage owner, int mode) {
    // The full model is kept so that setMode and reload can rebuild it. The tree itself only ever
    // shows the filtered view.
    templates = new TemplateTreeModel(mode);
    // The filter tests only the last node of a path, so a category matches on its own name and a
    // template on its own name.
    filtered = new FilterTree(templates, (path, criteria) -> matches(path.getLastPathComponent(), criteria),
        true, true);
    setModel(filtered);
    setRootVisible(false);
    setShowsRootHandles(true);
    setCellRenderer(new TemplateTreeCellRenderer());
    getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    // The owner gets true only when the new selection ends in a template. A category or an empty
    // selection gives false.
    addTreeSelectionListener(e -> owner.onShow(isTemplate(getSelectionPath())));
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // The template is taken from the node under the pointer, not from the selection, so a
        // double-click on a category does nothing.
        if (e.getClickCount() == 2 && isTemplate(getPathForLocation(e.getX(), e.getY()))) {
          owner.finish();
        }
      }
    });
    addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER && isTemplate(getSelectionPath())) {
          // Consuming the event keeps the key bindings of the tree and its ancestors from also
          // acting on this Enter.
          e.consume();
          owner.finish();
        }
      }
    });
  }

  /**
   * @return <code>true</code> if the path ends in a template.
   */
  private static boolean isTemplate(TreePath path) {
    // Templates are told apart from categories only by being EditorTemplate instances, so every
    // other kind of node counts as not chosen.
    return path != null && path.getLastPathComponent() instanceof EditorTemplate;
  }

  /**
   * @return <code>true</code> if the name of a template or category holds the filter.
   */
  private static boolean matches(Object node, FindCriteria criteria) {
    String name = null;
    if (node instanceof EditorTemplate) {
      name = ((EditorTemplate) node).getName();
    } else if (node instanceof TemplateCategory) {
      name = ((TemplateCategory) node).getName();
    }
    // Nodes that are neither templates nor categories never match, and neither do nodes whose name
    // is null.
    return name != null && criteria.matches(name);
  }

  /**
   * @param mode The kinds of templates shown ({@link ro.dalvetec.template.BuiltInTemplateManager} SHOW_ flags).
   */
  public void setMode(int mode) {
    // This changes the full model. What is shown then follows from the current filter.
    templates.setMode(mode);
  }

  /**
   * Selects a template and scrolls to it.
   *
   * @param template The template, <code>null</code> clears the selection.
   */
  public void selectTemplate(EditorTemplate template) {
    // The path is looked up in the filtered view. A template hidden by the current filter has no
    // path, so the selection is cleared instead.
    TreePath path = template != null ? filtered.findPath(template) : null;
    if (path != null) {
      setSelectionPath(path);
      scrollPathToVisible(path);
    } else {
      clearSelection();
    }
  }

  /**
   * @return The selected template, <code>null</code> if a category or nothing is selected.
   */
  public EditorTemplate getSelectedTemplate() {
    TreePath path = getSelectionPath();
    return isTemplate(path) ? (EditorTemplate) path.getLastPathComponent() : null;
  }

  /**
   * Collects the templates again and shows them all, expanded.
   */
  public void reload() {
    // After a rebuild, every category is expanded, whatever it looked like before.
    templates.rebuildRoot(null);
    TreeExpansionUtil.expandAll(this);
  }

  /**
   * Shows the templates whose name (or category name) holds a text.
   *
   * @param text The text, may hold wildcards; empty shows all.
   * @param expand <code>true</code> to expand the categories shown.
   */
  public void filter(String text, boolean expand) {
    filtered.setFilter(text);
    // Nothing is expanded for an empty or null text, so clearing the filter leaves the expansion
    // as it was.
    if (expand && text != null && !text.isEmpty()) {
      TreeExpansionUtil.expandAll(this);
    }
  }

  /**
   * @param enabled <code>false</code> to show all the templates again.
   */
  public void setFilterEnabled(boolean enabled) {
    this.filterEnabled = enabled;
    if (!enabled) {
      // Disabling the filter also clears its text. Enabling it sets only the flag; the text is
      // applied through filter().
      filtered.setFilter("");
    }
  }

  /**
   * @return <code>true</code> once the user typed a filter.
   */
  public boolean isFilterEnabled() {
    return filterEnabled;
  }
}
