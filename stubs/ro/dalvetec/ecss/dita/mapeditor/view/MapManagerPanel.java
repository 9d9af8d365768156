/*
 * Stand-in for the DITA Maps Manager view, which is not rebuilt here: the panel of the Maps
 * Manager, with its tree, its toolbar and the context menu of the tree. It shows the map whose
 * document controller it is given; the Author engine that loads map files into a controller is not
 * present, so the view starts empty. A map opened with openMap (or open) is read and edited by the
 * MapDocumentLoader stand-in; refreshing the references reads the map again. As the map editor
 * view it holds one map editor, the open map, whose page shows the tree; the map and the files it
 * refers to are its URL set, and its keys are those of the key space engine.
 */
package ro.dalvetec.ecss.dita.mapeditor.view;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.tree.TreePath;

import net.sf.saxon.serialize.starttag.ParseException;
import ro.dalvetec.ecss.component.ui.refresh.ReferencesRefresher;
import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.dita.ContextKeyManager;
import ro.dalvetec.ecss.dita.DitaFileUtil;
import ro.dalvetec.ecss.dita.DitaSupport;
import ro.dalvetec.ecss.dita.HrefInfo;
import ro.dalvetec.ecss.dita.mapeditor.ChangeRootMapDialog;
import ro.dalvetec.ecss.dita.mapeditor.DitaMapEditor;
import ro.dalvetec.ecss.dita.mapeditor.MapEditorPage;
import ro.dalvetec.ecss.dita.mapeditor.MapEditorView;
import ro.dalvetec.ecss.dita.mapeditor.actions.CheckOutAction;
import ro.dalvetec.ecss.dita.mapeditor.actions.CollapseAllAction;
import ro.dalvetec.ecss.dita.mapeditor.actions.CutCopyAction;
import ro.dalvetec.ecss.dita.mapeditor.actions.DemoteAction;
import ro.dalvetec.ecss.dita.mapeditor.actions.DiscardCheckOutAction;
import ro.dalvetec.ecss.dita.mapeditor.actions.EditPropertiesAction;
import ro.dalvetec.ecss.dita.mapeditor.actions.InsertRequest;
import ro.dalvetec.ecss.dita.mapeditor.actions.MapInsertContext;
import ro.dalvetec.ecss.dita.mapeditor.actions.MapInsertHelper;
import ro.dalvetec.ecss.dita.mapeditor.actions.MapManagerAction;
import ro.dalvetec.ecss.dita.mapeditor.actions.MoveDownAction;
import ro.dalvetec.ecss.dita.mapeditor.actions.MoveUpAction;
import ro.dalvetec.ecss.dita.mapeditor.actions.NewFileUrlFactory;
import ro.dalvetec.ecss.dita.mapeditor.actions.NewTopicTemplateProvider;
import ro.dalvetec.ecss.dita.mapeditor.actions.NodeAcceptor;
import ro.dalvetec.ecss.dita.mapeditor.actions.OpenMapInEditorAction;
import ro.dalvetec.ecss.dita.mapeditor.actions.RefreshReferencesAction;
import ro.dalvetec.ecss.dita.mapeditor.model.MapEditorSession;
import ro.dalvetec.ecss.dita.mapeditor.tree.DitaMapTree;
import ro.dalvetec.ecss.dita.mapeditor.tree.DitaMapTreeModel;
import ro.dalvetec.ecss.dita.reference.keyref.KeyChangeListener;
import ro.dalvetec.ecss.dita.reference.keyref.KeyInfo;
import ro.dalvetec.ecss.dita.reference.keyref.KeyrefHandler;
import ro.dalvetec.ecss.dita.reference.keyref.context.ContextNode;
import ro.dalvetec.ecss.dita.reference.reltable.RelLink;
import ro.dalvetec.ecss.dom.AuthorDomNode;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.exml.PerspectiveManager;
import ro.dalvetec.exml.editor.AutomaticValidationManager;
import ro.dalvetec.exml.editor.BaseEditor;
import ro.dalvetec.exml.editor.EditorHandle;
import ro.dalvetec.exml.editor.EditorInstance;
import ro.dalvetec.exml.editor.EditorManagerListener;
import ro.dalvetec.exml.editor.EditorPage2;
import ro.dalvetec.exml.editor.EditorTemplate;
import ro.dalvetec.exml.editor.pagetext.TextPage;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.workspace.api.editor.page.ditamap.keys.EnumerationDefInfo;
import ro.dalvetec.fsv.sharepoint.webservice.usergroup.getcurrentuser.CurrentUserInfo;
import ro.dalvetec.i18n.I18nManager;

/**
 * The panel of the DITA Maps Manager.
 */
@SuppressWarnings("serial")
public class MapManagerPanel extends JPanel implements MapEditorSession, ReferencesRefresher, MapEditorView {
  private final DitaMapTreeModel model = new DitaMapTreeModel(null);
  private final DitaMapTree tree = new DitaMapTree(model);
  private final List<Runnable> selectionListeners = new CopyOnWriteArrayList<>();
  private final List<EditorManagerListener> editorListeners = new CopyOnWriteArrayList<>();
  private final JToolBar toolBar = new JToolBar();
  private final JPopupMenu contextMenu = new JPopupMenu();
  private URL mapURL;
  private BaseEditor mapEditor;
  private KeyrefHandler keyrefHandler;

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
    toolBar.add(new MapManagerAction(this, "Change_root_map", "DITA_Maps_Manager", null) {
      @Override
      protected void performAction() {
        ChangeRootMapDialog.getInstance().showForContext(mapManager);
      }

      @Override
      protected void updateEnabledState() {
        // The root map can be chosen whether a map is open or not.
      }
    });
    contextMenu.add(new OpenMapInEditorAction(null, this, null, null, false, false) {
      {
        addSelectionListener(this::refreshEnabledState);
        refreshEnabledState();
      }
    });
    contextMenu.addSeparator();
    contextMenu.add(new MapManagerAction(this, "New_topic", "DITA_Maps_Manager", null) {
      @Override
      protected void performAction() {
        newTopic();
      }

      @Override
      protected void updateEnabledState() {
        setEnabled(selection.getDocumentController() != null);
      }
    });
    contextMenu.add(new MapManagerAction(this, "Insert_topicref_hierarchy", "DITA_Maps_Manager", null) {
      @Override
      protected void performAction() {
        insertHierarchy();
      }

      @Override
      protected void updateEnabledState() {
        setEnabled(selection.getDocumentController() != null);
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
    AuthorDocumentController2 controller = MapDocumentLoader.load(url, model::nodesChanged);
    mapURL = url;
    setMapController(controller);
    MapEditorPage page = (MapEditorPage) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] {MapEditorPage.class}, (proxy, method, args) -> "getMapTree".equals(method.getName()) ? tree
            : "getPageID".equals(method.getName()) ? "DITA_Maps_Manager" : defaultValue(method.getReturnType()));
    mapEditor = new DitaMapEditor(null, this, null, null) {
      @Override
      protected List<EditorPage2> createEditorPages() {
        return List.of(page);
      }

      @Override
      protected TextPage createTextPage() {
        return null;
      }

      @Override
      public EditorPage2 getCurrentPage() {
        return page;
      }
    };
    mapEditor.setLoadedURL(url);
    for (EditorManagerListener l : editorListeners) {
      l.editorOpened(new EditorInstance(mapEditor));
      l.editorSelected(mapEditor);
    }
    selectionListeners.forEach(Runnable::run);
  }

  private static Object defaultValue(Class<?> type) {
    return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
  }

  /**
   * Creates a topic from a template next to the map and refers to it from the selected node (or
   * from the map).
   */
  private void newTopic() {
    AuthorNode parent = selectedOrRoot();
    URL topic = NewFileUrlFactory.createDitaFileUrl(mapURL, () -> parent, new NodeAcceptor() { }, this, null, null);
    if (topic != null) {
      DitaSupport.insertTopicReferences(getDocumentController(), List.of(topic), null, parent.getEndOffset());
    }
  }

  /**
   * Inserts topicrefs to new topics for an outline of titles the user writes, where the user
   * chooses relative to the selected node (or the map).
   */
  private void insertHierarchy() {
    JTextArea outline = new JTextArea(MapInsertHelper.EXAMPLE_HIERARCHY, 10, 40);
    JComboBox<InsertRequest.InsertPosition> position = new JComboBox<>(InsertRequest.InsertPosition.values());
    position.setSelectedItem(InsertRequest.InsertPosition.AS_LAST_CHILD);
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JScrollPane(outline), BorderLayout.CENTER);
    panel.add(position, BorderLayout.SOUTH);
    if (JOptionPane.showConfirmDialog(this, panel, I18nManager.getTranslator().getString("Insert_topicref_hierarchy"),
        JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
      return;
    }
    EditorTemplate template = NewTopicTemplateProvider.getInstance().chooseTemplate(null, 42, null, null);
    if (template != null) {
      AuthorNode anchor = selectedOrRoot();
      try {
        MapInsertHelper.insertAtPosition(new MapInsertContext(getDocumentController(), tree, () -> anchor, mapURL),
            new InsertRequest(outline.getText(), (InsertRequest.InsertPosition) position.getSelectedItem(), template,
                null, null));
      } catch (ParseException e) {
        ro.dalvetec.exml.Application.getInstance().showErrorMessage(e);
      }
    }
  }

  private AuthorNode selectedOrRoot() {
    AuthorNode[] selected = getSelectedNodes(true);
    return selected != null && selected.length == 1 ? selected[0]
        : getDocumentController().getAuthorDocumentNode().getRootElement();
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

  @Override
  public Collection<URL> getOpenUrls(boolean recursive) {
    Set<URL> maps = new LinkedHashSet<>();
    for (URL url : getUrlSet(recursive)) {
      if (DitaFileUtil.isMapFile(url.getPath())) {
        maps.add(url);
      }
    }
    return maps;
  }

  @Override
  public void reloadEditors() {
    performRefreshReferences();
  }

  /**
   * @return The open map and the files it refers to (through the maps it refers to, if
   *         recursive).
   */
  @Override
  public Set<URL> getUrlSet(boolean recursive) {
    Set<URL> urls = new LinkedHashSet<>();
    if (mapURL != null) {
      urls.add(mapURL);
      collectReferences(getDocumentController().getAuthorDocumentNode(), recursive, urls);
    }
    return urls;
  }

  private static void collectReferences(AuthorNode node, boolean recursive, Set<URL> urls) {
    for (AuthorNode child : ((AuthorDomNode) node).getContentNodes()) {
      HrefInfo info = DitaSupport.getHrefInfo(child);
      AttrValue scope = ((AuthorElement) child).getAttribute("scope");
      if (info != null && info.getReferenceURL() != null && (scope == null || !"external".equals(scope.getValue()))) {
        URL url = info.getReferenceURL();
        try {
          url = new URL(url, url.getPath());
        } catch (MalformedURLException e) {
          // The location is kept as it is.
        }
        if (urls.add(url) && recursive && info.isDITAMap()) {
          try {
            collectReferences(MapDocumentLoader.load(url).getAuthorDocumentNode(), true, urls);
          } catch (IOException e) {
            // A map that cannot be read refers to nothing.
          }
        }
      }
      collectReferences(child, recursive, urls);
    }
  }

  @Override
  public void applyOptions(boolean waitForTimeInterval, boolean applyToTextEditors) {
    // The editors of the Maps Manager have no options of their own.
  }

  @Override
  public void setRootMapMode(boolean isRoot) {
    // The open map is the root map.
  }

  @Override
  public void addEditorManagerListener(EditorManagerListener listener) {
    editorListeners.add(listener);
  }

  @Override
  public void removeEditorManagerListener(EditorManagerListener listener) {
    editorListeners.remove(listener);
  }

  @Override
  public void fireEditorRelocated(EditorInstance instance, URL oldLocation) {
    editorListeners.forEach(l -> l.editorRelocated(instance, oldLocation));
  }

  @Override
  public EditorInstance[] getAllEditors() {
    return mapEditor != null ? new EditorInstance[] {new EditorInstance(mapEditor)} : new EditorInstance[0];
  }

  @Override
  public EditorInstance getCurrentEditor() {
    return mapEditor != null ? new EditorInstance(mapEditor) : null;
  }

  @Override
  public EditorInstance getEditor(String url) {
    return mapURL != null && mapURL.toExternalForm().equals(url) ? getCurrentEditor() : null;
  }

  @Override
  public EditorHandle findEditor(String url) {
    return getEditor(url);
  }

  @Override
  public EditorHandle[] getAllIEditors() {
    return getAllEditors();
  }

  @Override
  public boolean hasUnsavedModifications() {
    // The map is saved after each edit.
    return false;
  }

  @Override
  public EditorInstance getEditorForURL(URL url) {
    return getEditorForURL(url, false);
  }

  @Override
  public EditorInstance getEditorForURL(URL url, boolean create) {
    return url != null ? getEditor(url.toExternalForm()) : null;
  }

  @Override
  public BaseEditor getSelectedEditor() {
    return mapEditor;
  }

  @Override
  public void setSelectedEditor(BaseEditor editor) {
    // The Maps Manager shows one map.
  }

  /**
   * Shows a map file.
   */
  @Override
  public void open(URL url, String contentType, String initialPage) throws IOException {
    openMap(url);
  }

  @Override
  public void saveAll(boolean askUser) {
    // The map is saved after each edit.
  }

  @Override
  public void saveAllExceptNew(boolean askUser) {
    // The map is saved after each edit.
  }

  @Override
  public void resetLayout() {
    // The panel has one layout.
  }

  @Override
  public PerspectiveManager getPerspectiveManager() {
    return null;
  }

  @Override
  public AutomaticValidationManager getAutomaticallyValidationManager() {
    return null;
  }

  @Override
  public DocumentTypePO getDocumentType() {
    return null;
  }

  @Override
  public URL getMapURL() {
    return mapURL;
  }

  @Override
  public URL getBaseURL() {
    return mapURL;
  }

  @Override
  public String getKeyScope() {
    return null;
  }

  @Override
  public void addKeyChangeListener(KeyChangeListener keyListener) {
    // The keys of the key space engine do not change here.
  }

  @Override
  public void removeKeyChangeListener(KeyChangeListener keyListener) {
    // The keys of the key space engine do not change here.
  }

  @Override
  public void setKeyrefHandler(KeyrefHandler keyrefHandler) {
    this.keyrefHandler = keyrefHandler;
  }

  @Override
  public KeyrefHandler getKeyrefHandler() {
    return keyrefHandler;
  }

  @Override
  public boolean isKeyrefEnabled() {
    return true;
  }

  @Override
  public Set<URL> getReferencedURLs() {
    return getUrlSet(true);
  }

  @Override
  public LinkedHashMap<String, KeyInfo> getKeys(URL contextURL) {
    return ContextKeyManager.getDefault().getKeys(contextURL);
  }

  @Override
  public LinkedHashSet<EnumerationDefInfo> getEnumerationDefs(URL contextURL) {
    return ContextKeyManager.getDefault().getEnumerationDefs(contextURL);
  }

  @Override
  public LinkedHashMap<URL, List<Stack<Set<String>>>> getURLKeyScopeContexts(URL contextURL) {
    return ContextKeyManager.getDefault().getURLKeyScopeContexts(contextURL);
  }

  @Override
  public KeyInfo getKeyDefinitionForTarget(URL contextURL, URL target) {
    return ContextKeyManager.getDefault().getKeyDefinitionForTarget(contextURL, target);
  }

  @Override
  public KeyInfo getKeyDefinitionForKeyName(URL contextURL, String keyName) {
    return ContextKeyManager.getDefault().getKeyDefinitionForKeyName(contextURL, keyName);
  }

  @Override
  public LinkedHashMap<URL, URL> getCopyToMapping(URL contextURL) {
    return ContextKeyManager.getDefault().getCopyToMapping(contextURL);
  }

  @Override
  public List<RelLink> getReltableRelationships(URL contextURL) {
    return ContextKeyManager.getDefault().getReltableRelationships(contextURL);
  }

  @Override
  public ContextNode getContextNode(URL url, int offset) {
    return null;
  }
}
