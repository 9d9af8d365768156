/*
 * Stand-in for the DITA Maps Manager view, which is not rebuilt here: the panel of the Maps
 * Manager, with its tree, its toolbar and the context menu of the tree. It shows the map whose
 * document controller it is given; the Author engine that loads map files into a controller is not
 * present, so the view starts empty. A map opened with openMap is read by the MapDocumentLoader
 * stand-in; refreshing the references reads the map again.
 */
package ro.dalvetec.ecss.dita.mapeditor.view;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.tree.TreePath;

import ro.dalvetec.ecss.component.ui.refresh.ReferencesRefresher;
import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.dita.DitaSupport;
import ro.dalvetec.ecss.dita.HrefInfo;
import ro.dalvetec.ecss.dita.mapeditor.actions.CheckOutAction;
import ro.dalvetec.ecss.dita.mapeditor.actions.CollapseAllAction;
import ro.dalvetec.ecss.dita.mapeditor.actions.CutCopyAction;
import ro.dalvetec.ecss.dita.mapeditor.actions.DemoteAction;
import ro.dalvetec.ecss.dita.mapeditor.actions.DiscardCheckOutAction;
import ro.dalvetec.ecss.dita.mapeditor.actions.EditPropertiesAction;
import ro.dalvetec.ecss.dita.mapeditor.actions.MoveDownAction;
import ro.dalvetec.ecss.dita.mapeditor.actions.MoveUpAction;
import ro.dalvetec.ecss.dita.mapeditor.actions.OpenMapInEditorAction;
import ro.dalvetec.ecss.dita.mapeditor.actions.RefreshReferencesAction;
import ro.dalvetec.ecss.dita.mapeditor.model.MapEditorSession;
import ro.dalvetec.ecss.dita.mapeditor.tree.DitaMapTree;
import ro.dalvetec.ecss.dita.mapeditor.tree.DitaMapTreeModel;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.fsv.sharepoint.webservice.usergroup.getcurrentuser.CurrentUserInfo;

/**
 * The panel of the DITA Maps Manager.
 */
@SuppressWarnings("serial")
public class MapManagerPanel extends JPanel implements MapEditorSession, ReferencesRefresher {
  private final DitaMapTreeModel model = new DitaMapTreeModel(null);
  private final DitaMapTree tree = new DitaMapTree(model);
  private final List<Runnable> selectionListeners = new CopyOnWriteArrayList<>();
  private final JToolBar toolBar = new JToolBar();
  private final JPopupMenu contextMenu = new JPopupMenu();
  private URL mapURL;

  /**
   * Builds the panel, its toolbar and context menu.
   */
  public MapManagerPanel() {
    super(new BorderLayout());
    tree.addTreeSelectionListener(e -> selectionListeners.forEach(Runnable::run));
    toolBar.setFloatable(false);
    toolBar.add(new MoveUpAction(this));
    toolBar.add(new MoveDownAction(this));
    toolBar.add(new DemoteAction(this));
    toolBar.addSeparator();
    toolBar.add(new CollapseAllAction(tree));
    toolBar.addSeparator();
    toolBar.add(new OpenMapInEditorAction(null, this, null, null, true, false) {
      {
        addSelectionListener(this::refreshEnabledState);
        refreshEnabledState();
      }
    });
    toolBar.add(new RefreshReferencesAction(this));
    contextMenu.add(new OpenMapInEditorAction(null, this, null, null, false, false) {
      {
        addSelectionListener(this::refreshEnabledState);
        refreshEnabledState();
      }
    });
    contextMenu.addSeparator();
    contextMenu.add(new CutCopyAction(tree, true));
    contextMenu.add(new CutCopyAction(tree, false));
    contextMenu.addSeparator();
    contextMenu.add(new EditPropertiesAction(tree, null));
    contextMenu.addSeparator();
    contextMenu.add(new CheckOutAction(this));
    contextMenu.add(new DiscardCheckOutAction(tree));
    tree.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
          showMenu(e);
        }
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
          showMenu(e);
        }
      }
    });
    add(toolBar, BorderLayout.NORTH);
    add(new JScrollPane(tree), BorderLayout.CENTER);
  }

  private void showMenu(MouseEvent e) {
    TreePath path = tree.getPathForLocation(e.getX(), e.getY());
    if (path != null && !tree.isPathSelected(path)) {
      tree.setSelectionPath(path);
    }
    contextMenu.show(tree, e.getX(), e.getY());
  }

  /**
   * Shows a map.
   *
   * @param controller The controller of the map document, <code>null</code> for none.
   */
  public void setMapController(AuthorDocumentController2 controller) {
    model.setController(controller);
  }

  /**
   * Shows a map file.
   *
   * @param url The map file.
   * @throws IOException If the map cannot be read.
   */
  public void openMap(URL url) throws IOException {
    AuthorDocumentController2 controller = MapDocumentLoader.load(url);
    mapURL = url;
    setMapController(controller);
  }

  /**
   * Reads the map again, so the tree shows what it refers to now.
   */
  @Override
  public void performRefreshReferences() {
    if (mapURL != null) {
      try {
        openMap(mapURL);
      } catch (IOException e) {
        ro.dalvetec.exml.Application.getInstance().showErrorMessage(e);
      }
    }
  }

  /**
   * @return The tree.
   */
  public DitaMapTree getTree() {
    return tree;
  }

  /**
   * @return The toolbar.
   */
  public JToolBar getToolBar() {
    return toolBar;
  }

  /**
   * @return The context menu of the tree.
   */
  public JPopupMenu getContextMenu() {
    return contextMenu;
  }

  @Override
  public AuthorNode[] getSelectedNodes(boolean skipWrappers) {
    return tree.getSelectedNodes(skipWrappers);
  }

  @Override
  public void setSelectedNodes(AuthorNode[] nodes) {
    TreePath[] paths = new TreePath[nodes.length];
    for (int i = 0; i < nodes.length; i++) {
      paths[i] = new TreePath(tree.getNodePathResolver().getPathToNode(nodes[i]));
    }
    tree.setSelectedPaths(paths);
  }

  @Override
  public AuthorDocumentController2 getDocumentController() {
    return model.getEditorAccess().getController();
  }

  @Override
  public void addSelectionListener(Runnable listener) {
    selectionListeners.add(listener);
  }

  @Override
  public URL getSelectedFileURL() {
    AuthorNode[] nodes = getSelectedNodes(true);
    HrefInfo info = nodes != null && nodes.length == 1 ? DitaSupport.getHrefInfo(nodes[0]) : null;
    return info != null ? info.getReferenceURL() : null;
  }

  @Override
  public boolean isCheckedOut() {
    return tree.isSelectionCheckedOut();
  }

  @Override
  public void setCheckedOut(boolean checkedOut) {
    tree.setSelectionCheckedOut(checkedOut);
  }

  @Override
  public void setCheckedOutBy(String user) {
    tree.setSelectionCheckOutUser(user);
  }

  @Override
  public CurrentUserInfo getCheckedOutUser() {
    return null;
  }
}
