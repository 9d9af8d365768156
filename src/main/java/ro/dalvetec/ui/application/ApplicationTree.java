/*
 * Tree that registers itself with the shared tooltip manager and draws cells with
 * ApplicationTreeCellRenderer; both constructors run the same set-up.
 */
package ro.dalvetec.ui.application;

import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.TreeModel;

/**
 * The tree of the application: it shows the tooltips of its cells and renders them with an
 * {@link ApplicationTreeCellRenderer}.
 */
public class ApplicationTree extends JTree {

  /**
   * Creates a tree with the default model.
   */
  public ApplicationTree() {
    super();
    init();
  }

  /**
   * Creates a tree.
   *
   * @param model The model.
   */
  public ApplicationTree(TreeModel model) {
    super(model);
    init();
  }

  /**
   * Registers the tooltips and sets the renderer.
   */
  private void init() {
    // A JTree shows its cells' tooltips only once it is registered with the tooltip manager.
    ToolTipManager.sharedInstance().registerComponent(this);
    setCellRenderer(new ApplicationTreeCellRenderer());
  }
}
