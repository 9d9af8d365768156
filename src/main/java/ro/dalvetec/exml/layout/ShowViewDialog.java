package ro.dalvetec.exml.layout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.accessibility.AccessibleContext;
import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import ro.dalvetec.basic.util.PlatformDetector;
import ro.dalvetec.ui.SearchField;
import ro.dalvetec.ui.SearchIcons;
import ro.dalvetec.ui.application.BaseDialog;
import ro.dalvetec.ui.application.ScrollPanel;
import ro.dalvetec.ui.tree.TreeExpansionUtil;
import ro.dalvetec.ui.tree.SearchResultTreeModel;

/*
 * The show view dialog.
 */
@SuppressWarnings("serial")
public class ShowViewDialog extends BaseDialog
{
  /** The dialog instance. */
  private static ShowViewDialog instance;
  
  /** The views tree. */
  private ViewTree tree;
  
  /** The filter field */
  private SearchField filterField;
  
  /** The model. */
  private FindFilterTree model;

  /** The unfiltered model for the dialog. */
  private ViewTreeModel catalog;
  
  /** The views provider. */
  private ViewCatalog provider;
  
  /**
   * Get the dialog instance.
   * 
   * @return The dialog instance.
   */
  public static synchronized ShowViewDialog getInstance() {
    // Synchronized lazy creation; all callers share one dialog instance.
    if (instance == null) {
      instance = new ShowViewDialog();
    }
    return instance;
  }
  
  /**
   * Init the UI.
   */
  private ShowViewDialog() {
    super(true, 3);
    setTitleTag("Show_view");
    tree = new ViewTree();
    // The OK button follows the selection and is enabled only for view nodes.
    tree.addTreeSelectionListener(new TreeSelectionListener() {
      @Override
      public void valueChanged(TreeSelectionEvent e) {
        updateOkButton();
      }
    });
    tree.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent mouseEvent) {
        // A left double-click on a view node acts as OK. Double-clicks on group nodes are ignored
        // here.
        if (mouseEvent.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(mouseEvent)) {
          TreePath path = tree.getPathForLocation(mouseEvent.getX(), mouseEvent.getY());
          if (path != null) {
            if (path.getLastPathComponent() instanceof ViewTreeModel.ViewNode) {
              doOk();
            }
          }
        }
      }
    });
    tree.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
          TreePath path = tree.getSelectionPath();
          if (path != null 
              && path.getLastPathComponent() instanceof ViewTreeModel.ViewNode) {
            doOk();
          }
        }
      }
    });
    filterField = createFilterField();

    getContentPane().setLayout(new BorderLayout(0, 5));
    getContentPane().add(filterField, BorderLayout.NORTH);
    ScrollPanel scroll = new ScrollPanel(tree);
    // The viewport is painted in the tree background so the empty area below the last row blends
    // in.
    scroll.getViewport().setBackground(tree.getBackground());
    // The preferred size is larger on macOS: 500x400 instead of 450x350.
    scroll.setPreferredSize(new Dimension(
        PlatformDetector.isMacOS() ? 500 : 450,
        PlatformDetector.isMacOS() ? 400 : 350));
    getContentPane().add(scroll, BorderLayout.CENTER);
    
    setMinimumWidthForPack( 450);
    setMinimumHeightForPack( 400);
    // OK stays disabled until a view node is selected.
    setOkButtonEnabled(false);
    pack();
  }
  
  /**
   * Update the views listing and show the dialog.
   * 
   * @param provider The views provider.
   */
  public void showFor(ViewCatalog provider) {
    this.provider = provider;
    // The model must be reloaded before filtering, since filterViews and expandCategories read the
    // new model and catalog.
    loadModel();
    filterField.reset();
    filterField.setHint(messages.getString("Filter_hint"));
    filterField.requestFocus();
    filterField.setMatchesFound(true);
    // An empty filter is applied to the freshly loaded model before categories are expanded and
    // the first view is selected.
    filterViews("");
    expandCategories();
    tree.selectFirstView();
    updateOkButton();
    setVisible(true);
  }
  
  /** 
   * Load the views model from the provider. 
   */
  private void loadModel() {
    catalog = provider.buildTreeModel();    
    // The unfiltered catalog is kept separately so a selection can be located even when the filter
    // hides it.
    model = new FindFilterTree(catalog);
    tree.setModel(model);
  }
  
  /** Expand all the categories. */
  private void expandCategories() {
    Object root = model.getRoot();
    int n = model.getChildCount(root);
    for (int i = 0; i < n; i++) {
      Object child = model.getChild(root, i);
      // Only top-level group nodes are expanded; deeper groups stay collapsed.
      if (child instanceof ViewTreeModel.GroupNode) {
        TreePath categoryPath = new TreePath(new Object[] {root, child});
        tree.expandPath(categoryPath);
      }
    }
  }
  
  /**
   * Create the filter field.
   * 
   * @return The filter field.
   */
  private SearchField createFilterField() {
    Color bkgdColor = tree.getBackground();
    if(PlatformDetector.isMacOS()) {
      bkgdColor = getContentPane().getBackground();
    }
    SearchField field = new SearchField(bkgdColor, SearchIcons.FILTER, null) {
      @Override
      protected void filterChanged(String searchString) {
        filterViews(searchString);
      }
      @Override
      protected void focusResults() {
        // The tree model is expected to implement SearchResultTreeModel; otherwise this cast fails.
        if (!((SearchResultTreeModel)tree.getModel()).isEmpty()) {
          tree.requestFocus();
          if (tree.getSelectionPath() == null) {
            tree.selectFirstView();
          }
        }
      }
    };
    field.getTextField().setToolTipText(messages.getString("Filter_field_wildcard_tooltip"));
    field.getTextField().addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        // Only Enter without modifiers is consumed, and it moves focus into the tree.
        if (e.getModifiers() == 0 && e.getKeyCode() == KeyEvent.VK_ENTER) {
          e.consume();
          tree.requestFocus();
        }
      }
    });
    return field;
  }
  
  /**
   * Apply the search string to the filter.
   * 
   * @param searchString The search string.
   */
  private void filterViews(String searchString) {
    TreePath path = tree.getSelectionPath();
    Object node = path != null ? path.getLastPathComponent() : null;
    TreePath selectedPath = null;
    if (node instanceof ViewTreeModel.ViewNode) {
        // The selected view is located in the unfiltered catalog before the filter changes the
        // tree model.
        selectedPath = findItemPath(
            catalog.getRoot(), 
            new TreePath(catalog.getRoot()), 
            (ViewTreeModel.ViewNode)node);
    }

    // The hint text is treated as an empty filter.
    if (searchString != null && searchString.equals(messages.getString("Filter_hint"))) {
        searchString = "";
    }
    model.setFilter(searchString);
    // A non-empty filter expands everything so nested matches are visible. An empty one restores
    // the category-only expansion.
    if (searchString != null && searchString.length() > 0) {
        TreeExpansionUtil.expandAll(tree);
    } else {
        expandCategories();
    }
    
    // If the previous view is filtered out, the selection falls back to the first view.
    if (tree.selectPath(selectedPath) == null) {
      tree.selectFirstView();
    }
    updateFilterState(model.isEmpty());
    updateOkButton();
  }

  /**
   * Update the filter state.
   * 
   * @param noMatchesFound <code>true</code> if no matches are found.
   */
  private void updateFilterState(boolean noMatchesFound) {
    filterField.setMatchesFound(!noMatchesFound);
    
    String description = noMatchesFound ? messages
        .getString("No_matches_found")
        : "";
    AccessibleContext ac = filterField.getTextField().getAccessibleContext();
    // The description is set only when it changes, so no property change is fired for an unchanged
    // value.
    if (!description.equals(ac.getAccessibleDescription())) {
      ac.setAccessibleDescription(description);
    }
  }

  /**
   * Find the path to the given view node in the unfiltered model.
   * 
   * @param node The current node being inspected.
   * @param path The current path to the node.
   * @param viewNode The node we are looking for.
   * @return The path to the item or <code>null</code>.
   */
  private TreePath findItemPath(
      Object node, 
      TreePath path, 
      ViewTreeModel.ViewNode viewNode) {
    // Depth-first search by identity (==). The node must be the same instance held by the catalog,
    // and the first match is returned.
    if (node == viewNode) {
      return path;
    } 

    int count = catalog.getChildCount(node);
    for (int i = 0; i < count; i++) {
      Object child = catalog.getChild(node, i);
      TreePath childPath = findItemPath(child, path.pathByAddingChild(child), viewNode);
      if (childPath != null) {
        return childPath;
      }
    }

    return null;
  }
  
  /**
   * Update the OK button state.
   */
  private void updateOkButton() {
    TreePath path = tree.getSelectionPath();
    setOkButtonEnabled(path != null && path.getLastPathComponent() instanceof ViewTreeModel.ViewNode);
  }
  
  /**
   * Show the selected view.
   */
  @Override
  public void doOk() {
    TreePath path = tree.getSelectionPath();
    if (path != null && path.getLastPathComponent() instanceof ViewTreeModel.ViewNode) {
      Action action = ((ViewTreeModel.ViewNode)path.getLastPathComponent()).getView();
      // The view's action runs with a null event before the dialog is closed by the base class.
      action.actionPerformed(null);
    }
    super.doOk();
  }
  
  /**
   * Reset the filter field when the dialog is hidden.
   */
  @Override
  public void setVisible(boolean visible) {
    if (!visible) {
      // Hiding the dialog clears the filter, so the next showing starts unfiltered.
      filterField.reset();
    }
    super.setVisible(visible);
  }
  
  /* @see ro.dalvetec.ui.application.BaseDialog#getHelpPageID() */
  @Override
  public String getHelpPageID() {
    return "no_help_page_id";
  }
}
