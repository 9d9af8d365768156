/*
 * Shows the current project as a Swing tree rebuilt from the project controller. refresh builds a
 * new model from the project location and top-level files, and addNode walks each folder
 * recursively through the controller's project filter. The tree changes only when refresh is
 * called again.
 */
package ro.dalvetec.exml.project;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URL;
import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ui.application.action.ApplicationAction;

/**
 * The Project view: a tree of the folders and files of the current project.
 */
public class ProjectView extends JPanel implements ProjectPanel {
  private static final long serialVersionUID = 1L;

  /**
   * The controller of the project shown.
   */
  private final ProjectController2 projectController = new ProjectTreeController();

  /**
   * The tree of the project.
   */
  private final JTree tree = new JTree(new DefaultMutableTreeNode());

  /**
   * Constructor.
   */
  public ProjectView() {
    super(new BorderLayout());
    add(new JScrollPane(tree), BorderLayout.CENTER);
    // The context menu of the project: the main files support.
    JPopupMenu popup = new JPopupMenu();
    popup.add(new ApplicationAction(null, "Enable_main_files", "Project", true) {
      @Override
      protected void exe(ActionEvent e) {
        MainFilesDialog.getInstance().setVisible(true);
      }
    });
    tree.setComponentPopupMenu(popup);
    // This comes last so that the tree and its popup exist before the first model is built.
    refresh();
  }

  @Override
  public ProjectController2 getProjectController() {
    return projectController;
  }

  /**
   * Shows again the folders and files of the current project.
   */
  public void refresh() {
    URL location = projectController.getLocation();
    // With no project location there is no file, and the root label falls back to an empty string.
    File projectFile = location != null ? URLUtil.getCanonicalFileFromFileUrl(location) : null;
    DefaultMutableTreeNode root = new DefaultMutableTreeNode(projectFile != null ? projectFile.getName() : "");
    for (File file : projectController.getProjectFiles()) {
      addNode(root, file);
    }
    // A new model replaces the whole tree each time, so expansion and selection are not carried
    // over.
    tree.setModel(new DefaultTreeModel(root));
    // With no project the empty root is hidden, and the top-level files show as the visible roots.
    tree.setRootVisible(location != null);
  }

  /**
   * Adds the node of a file, with the nodes of its children for a folder.
   *
   * @param parent The parent node.
   * @param file The file or folder.
   */
  private void addNode(DefaultMutableTreeNode parent, File file) {
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(file.getName());
    parent.add(node);
    // listFiles gives null for a plain file or an unreadable folder, so those become leaves. Only
    // the children the filter accepts are added.
    File[] children = file.listFiles(projectController.getProjectFilter());
    if (children != null) {
      // Children are sorted by path, but the top-level files keep the order the controller
      // returns.
      Arrays.sort(children);
      for (File child : children) {
        addNode(node, child);
      }
    }
  }
}
