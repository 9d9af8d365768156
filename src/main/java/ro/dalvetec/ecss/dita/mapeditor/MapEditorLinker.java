package ro.dalvetec.ecss.dita.mapeditor;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.Equaler;
import ro.dalvetec.ecss.component.DelayedCaretListener;
import ro.dalvetec.ecss.component.TagModel;
import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.dita.DitaFileUtil;
import ro.dalvetec.ecss.dita.mapeditor.tree.MapTree;
import ro.dalvetec.ecss.dita.mapeditor.tree.MapTreeModel;
import ro.dalvetec.ecss.dita.reference.keyref.KeyrefUtil;
import ro.dalvetec.ecss.dom.AuthorDomNode;
import ro.dalvetec.ecss.dom.DomPosition;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.AuthorCaretEvent;
import ro.dalvetec.ecss.extensions.api.AuthorSelectionModel;
import ro.dalvetec.ecss.extensions.api.ContentInterval;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.exml.editor.BaseEditor;
import ro.dalvetec.exml.editor.EditorManager;
import ro.dalvetec.exml.editor.EditorManagerAdapter;
import ro.dalvetec.exml.editor.EditorInstance;
import ro.dalvetec.exml.editor.EditorPage2;
import ro.dalvetec.exml.editor.timing.DelayedTrigger;
import ro.dalvetec.exml.editor.xmleditor.XMLAnchor;
import ro.dalvetec.exml.editor.xmleditor.pageauthor.AnchorUtil;
import ro.dalvetec.exml.editor.xmleditor.pageauthor.PageAuthor;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.ui.tree.TreeUtil;

/**
 * This class is used for Auto Sync DITA Map Editor with Author View or Text View. Each Map is related 
 * with other maps and topics through Links.
 * This class provide Find source from view on the DITA Map Editor and find Target in Author View or Text View.  
 */
public class MapEditorLinker {

  /**
   * Linking with EditorPage is enabled?
   */
  private boolean linkEnabled = true;

  /**
   * The editor manager for the selected item from the open documents view.
   */
  private EditorManager treeEditorManager;

  /**
   * Logger for logging.
   */
  private static final Logger LOG = LoggerFactory.getLogger(MapEditorLinker.class.getName());
  
  /**
   * The editor manager for the map view.
   */
  private EditorManager mainEditorManager;

  /**
   * The listener added on the editor to get the selection change.
   */
  private DelayedCaretListener caretListener;
  
  /**
   * Weak reference to last installed caret listener viewport.
   */
  private WeakReference<TagModel> viewportRef;
  
  /**
   * Listener for the change of the selection in the active ditamap tree.
   */
  private TreeSelectionListener treeSelectionListener;
  
  /**
   * The tree used in the last installed caret listener.
   */
  private WeakReference<MapTree> treeRef;
  
  /**
   * Refresh action. Refresh the mapping between the tree and the Text/Author 
   * when the editor is activated, but it must be invoked using a timer because
   * the text page has to refresh itself first.
   */
  private final ActionListener refreshAction = new ActionListener() {
    
    @Override
    public void actionPerformed(ActionEvent e) {
      // The selected editor is read when the timer fires, not when it was restarted.
      onEditorActivated(treeEditorManager.getSelectedEditor());
    }
  };
  
  /**
   * Timer used to refresh the editor selection on swich.
   * 
   * @see #refreshAction
   */
  private Timer refreshTimer = new Timer(DelayedCaretListener.DELAY, refreshAction);

  /**
   * Registers listeners on the provided editor manager to synchronize the
   * DITA map view with other document. 
   * 
   * 
   * @param mainEditorManager The editor manager for the map view.
   * @param treeEditorManager The editor manager for the currently active map
   *          from the map view tabs.
   */
  public MapEditorLinker(EditorManager mainEditorManager, EditorManager treeEditorManager) {
    this.mainEditorManager = mainEditorManager;
    this.treeEditorManager = treeEditorManager;

    // The timer fires once. Each restart postpones it, so a burst of editor events leads to a
    // single refresh DELAY after the last one.
    this.refreshTimer.setRepeats(false);
    this.refreshTimer.setCoalesce(true);

    // Refresh the tree model when the editor changes/refreshes
    if (treeEditorManager != null) {
      treeEditorManager.addEditorManagerListener(new EditorManagerAdapter(){
        @Override
        public void editorSelected(BaseEditor activeEditor) {
          refreshTimer.restart();
        }
        @Override
        public void editorOpened(EditorInstance instance) {
          refreshTimer.restart();
        }
        @Override
        public void editorClosed(EditorInstance instance) {
          refreshTimer.restart();
        }
        @Override
        public void editorReloaded(EditorInstance instance) {
          refreshTimer.restart();
        }
      });
    }
    
    // Map view changes may swap the active map tree, so the selection listener is moved to the new
    // tree.
    mainEditorManager.addEditorManagerListener(new EditorManagerAdapter() {
      @Override
      public void editorSelected(BaseEditor activeEditor) {
        refreshTreeListener();
      }
      @Override
      public void editorOpened(EditorInstance instance) {
        refreshTreeListener();
      }
      @Override
      public void editorClosed(EditorInstance instance) {
        refreshTreeListener();
      }
      @Override
      public void editorReloaded(EditorInstance instance) {
        refreshTreeListener();
      }
    });
  }

  /**
   * Refresh the tree selection listener. Do not use this listeners into the tree
   * listeners. 
   */
  private void refreshTreeListener() {
    // Detaching from the previously used tree first keeps the single listener from staying on a
    // stale tree. The weak reference lets a closed tree be collected.
    if (treeRef != null && treeSelectionListener != null) {
      MapTree tree = treeRef.get();
      if (tree != null) {
        tree.removeTreeSelectionListener(treeSelectionListener);
      }
    }
    
    MapTree treeView = getActiveTreeView();
    if (treeView != null) {
      // One listener instance is reused, so it can be removed by identity from any tree.
      if (treeSelectionListener == null) {
        treeSelectionListener = new TreeSelectionListener() {
          @Override
          public void valueChanged(TreeSelectionEvent e) {
            // The flag and the option are checked on each event, so toggling them needs no
            // re-registration.
            if (linkEnabled && Options.getInstance().getBooleanProperty("link.dita.map.with.editor.option")) {
              syncEditorFromTree();
            }
          }
        };
      }
      treeView.addTreeSelectionListener(treeSelectionListener);
      treeRef = new WeakReference<MapTree>(treeView);
    }
  }

  /**
   * Retrieves the current tree (map) view for the active ditamap editor.
   * 
   * @return The tree view of the active ditamap editor.
   */
  private MapTree getActiveTreeView() {
    MapTree treeView = null;
    BaseEditor activeEditor = mainEditorManager.getSelectedEditor();
    if (activeEditor != null) {
      EditorPage2 currentPage = activeEditor.getCurrentPage();
      if (currentPage instanceof MapEditorPage) {
        treeView = ((MapEditorPage) currentPage).getMapTree();
      }
    }
    return treeView;
  }

  /**
   * Get current page author for the map editor.
   *
   * @return null if the current page is not author.
   */
  private PageAuthor getActivePageAuthor() {
    PageAuthor pageAuthor = null;
    if (treeEditorManager != null && treeEditorManager.getSelectedEditor() != null) {
      EditorPage2 currentPage = treeEditorManager.getSelectedEditor().getCurrentPage();
      if (currentPage instanceof PageAuthor) {
        pageAuthor = (PageAuthor)currentPage;
      }
    }
    
    return pageAuthor;
  }
  
  /**
   * An editor tab was changed. Deregister any previous caret listener and make sure
   * the new tab is a Text/Author page, add a listener for Text/Author selection
   * change.
   * 
   * @param activeEditor The activated editor.
   */
  private void onEditorActivated(final BaseEditor activeEditor) {
      //Remove any previous caret listener
      removeViewportCaretListener();

      if (activeEditor != null) {

          //From where the change focus come from?
          Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
          //If it does not come from the activated editor, do nothing.
          if (focusOwner != null && SwingUtilities.isDescendingFrom(focusOwner, activeEditor) &&  
              linkEnabled && Options.getInstance().getBooleanProperty("link.dita.map.with.editor.option")) {

              // First try to locate the activated editor's file in the active map tree, using that
              // editor's keyref context.
              boolean mapSelected = false;
              AuthorNode mapRootNode = null;
              if (this.mainEditorManager.getSelectedEditor() instanceof DitaMapEditor) {
                  DitaMapEditor dme = (DitaMapEditor) this.mainEditorManager.getSelectedEditor();
                  EditorPage2 currentPage = dme.getCurrentPage(); 
                  if (currentPage instanceof MapEditorPage) {
                      MapEditorPage ep = (MapEditorPage)currentPage;
                      MapTree tree = ep.getMapTree(); 
                      // Get the opened URL context from the given editor.
                      KeyrefUtil.KeyrefContext context = KeyrefUtil.getContext(activeEditor.getCustomOxygenQueryParams());
                      
                      mapSelected = tree.selectEditorLocation(activeEditor.getEditorLocation(), context);
                      if (mapSelected) {
                          // The editor selection really exist in the current map.
                          // Set the selected as the refering key scope defined in the map tree.
                          AuthorNode[] selectedNodes = tree.getSelectedNodes(true);
                          // Context params are stored only for exactly one selected node. With
                          // none or several, the editor's params stay unchanged.
                          if (selectedNodes != null && selectedNodes.length == 1) {
                              AuthorNode mapNode = selectedNodes[0];
                            
                              // Extend the custom query parameters from current editor with the context information,
                              // this helps set the attributes from the editors referring the selection in the map.
                              Map<String, String> contextParams = KeyscopeUtil.buildContextParams(
                                      activeEditor.getCustomOxygenQueryParams(), mapNode);
                              activeEditor.setCustomQueryParams(contextParams);
                          }
                      }
                  }
              }
              // Fallback: the activated editor is itself a map not found in the tree. Bring that
              // map into the map view, then sync from its Author caret.
              if (!mapSelected && DitaFileUtil.isMapFile(activeEditor.getEditorLocation().toString())){
                  EditorInstance editorInstance = mainEditorManager.getEditorForURL(activeEditor.getEditorLocation());
                  
                  // The map editor is selected only if it is not already selected.
                  if (editorInstance != null && editorInstance.getEditor(false) != this.mainEditorManager.getSelectedEditor()) {
                      mainEditorManager.setSelectedEditor(editorInstance.getEditor(false));
                  }
                  // The caret listener is installed only if the map view now shows the same URL as
                  // the activated editor.
                  if (this.mainEditorManager.getSelectedEditor() != null && 
                          Equaler.verifyEquals(activeEditor.getEditorLocation(), 
                                  this.mainEditorManager.getSelectedEditor().getEditorLocation())) {
                      EditorPage2 authorView = this.mainEditorManager.getSelectedEditor().getCurrentPage();
                      if (authorView instanceof MapEditorPage) {
                          installCaretListener(activeEditor, (MapEditorPage)authorView);
                      }
                  }
              }
          }
      }
  }

  /**
   * Remove the current caret listener from the TagModel viewport.
   */
  private void removeViewportCaretListener() {
    // If the viewport was collected, there is nothing to detach from. The caretListener field
    // itself is left set.
    if (caretListener != null && viewportRef != null) {
      TagModel viewport = viewportRef.get();
      if (viewport != null) {
        viewport.removeCaretListener(caretListener);
      }
    }
  }
  
  /**
   * Installs a caret listener on the Text/Author.
   * 
   * @param activeEditor The activated editor.
   * @param authorEditorPage The activated page. 
   */
  private void installCaretListener(final BaseEditor activeEditor, final MapEditorPage authorEditorPage) {
    if (authorEditorPage == null || activeEditor == null) {
        return;
    }
    // The listener goes on the Author page of the tree editor manager, not on a page taken from
    // activeEditor.
    PageAuthor authorEditor = getActivePageAuthor(); 
    if (authorEditor != null) {
      TagModel tagModel = authorEditor.getViewport();
      if (tagModel != null) {
        // The viewport is held weakly so it can later be detached without keeping a closed editor
        // alive.
        this.viewportRef = new WeakReference<TagModel>(tagModel); 
        // When selection changed in Text/Author View, sync it only when a time interval is elapsed.
        this.caretListener = new DelayedCaretListener(new DelayedTrigger(DelayedCaretListener.DELAY), tagModel.getController()) {
          
          // Position changes are ignored; only caret changes drive tree selection.
          @Override
          public void positionChanged(DomPosition from, DomPosition to) {            
          }
          
          @Override
          public void caretChanged(AuthorCaretEvent authorCaretEvent) {
            //Editor selection changed, select corresponding items in the map tree
            syncTreeFromCaret(authorEditorPage, tagModel, authorCaretEvent);
          }
        };
        tagModel.addCaretListener(this.caretListener);
      }
    }
  }

  /**
   * Convert the given nodes to the TreePath in the given <code>treeView</code>.
   * 
   * @param treeView The map editor page holding the main tree.
   * @param authorAccess API access for the current editor page.
   * @param editorNodes The corresponding node on the Text/Author view page.
   * @return An array of TreePath in the map tree.
   */
  private static TreePath[] toTreePaths(MapEditorPage treeView, AuthorAccess authorAccess, List<AuthorNode> editorNodes) {
    
    TreePath[] treePaths = null;
    if (editorNodes != null && !editorNodes.isEmpty()) {

      List<TreePath> paths = new ArrayList<TreePath>();
      XMLAnchor[] anchors = new XMLAnchor[editorNodes.size()];
      for (int i = 0; i < editorNodes.size(); i++) {
        // The anchor is taken one past the node's start offset, so it points inside the node
        // rather than at its start boundary.
        XMLAnchor anchor = AnchorUtil.createAnchor((AuthorDocumentController2)authorAccess.getDocumentController(), editorNodes.get(i).getStartOffset() + 1);
        if (anchor != null) {
          anchors[i] = anchor;
        }
      }

      // Get the corresponding node offset in the tree view (DITA Map) of the given anchors from XML Editor.
      MapTree primaryTreeComp = treeView.getMapTree();
      
      int[] distancesFromAnchorStart = new int[anchors.length];
      
      AuthorDocumentController2 controller = primaryTreeComp.getDocumentController(); 
      
      for (int i = 0; i < anchors.length; i++) {
        if (anchors[i] != null) {
          distancesFromAnchorStart[i] = AnchorUtil.getAnchorOffset(controller.getModel(), anchors[i]);
        }
      }
      
      // One BadLocationException stops the loop. Paths collected before it are still returned.
      try {
        
        // Set the selection in the DITA Map file
        Object model = primaryTreeComp.getMapModel();
        // If the model is not a MapTreeModel, an empty array is returned rather than null.
        if (model instanceof MapTreeModel) {
          MapTreeModel treeModel = (MapTreeModel) model;
          for (int i = 0; i < distancesFromAnchorStart.length; i++) {
            AuthorNode nodeByOffset = controller.getNodeAtOffset(distancesFromAnchorStart[i]);
            paths.add(new TreePath(treeModel.getPathForNode(nodeByOffset)));
          }
        }
      } catch (BadLocationException e) {
        LOG.warn(e, e);
      }

      // The result is null only when editorNodes is null or empty.
      treePaths = paths.toArray(new TreePath[paths.size()]);
    }

    return treePaths;
  }
  
  /**
   * Enable or disable linking between views.The Map editor will be synchronised with the 
   * selected references in the Text/Author view.
   * 
   * @param enable If the document navigation is enabled or not.
   * @param waitForTimeInterval If set to <code>true</code> the linking will be done 
   * after a time interval is elapsed
   */
  public void setLinkEnabled(boolean enable, boolean waitForTimeInterval) {
    this.linkEnabled = enable;
    // Disabling keeps all listeners registered; they check linkEnabled themselves. Enabling with a
    // wait triggers a resync.
    if (waitForTimeInterval && linkEnabled) {
      refreshTimer.restart();
    }
  }

  /**
   * The user selected an item in the DITA Map Editor.
   * Synchronize the corresponding view: Text or Author.
   */
  private void syncEditorFromTree() {

    MapTree treeView = getActiveTreeView();
    BaseEditor activeMapEditor = mainEditorManager.getSelectedEditor();
    if (activeMapEditor != null) {
      URL activeMapURL =  activeMapEditor.getEditorLocation();
      Object moduleForMapEditor = null;
      if (activeMapURL != null) {
        moduleForMapEditor = activeMapURL;
      }
      // The Text/Author view for current DITA Map.
      PageAuthor authorEditor = getActivePageAuthor();
      
      if (treeView != null && authorEditor != null) {
        URL currentModule = authorEditor.getParentEditor().getEditorLocation();
        // Sync happens only when the Author page shows the same URL as the active map editor.
        if (moduleForMapEditor != null
            && currentModule != null 
            && moduleForMapEditor.equals(currentModule)) {
          TagModel activeMapViewport = null;

          // Get selected elements in the tree view of the map editor.
          TreePath[] paths = TreeUtil.getSelectedPaths(treeView);
          List<AuthorDomNode> selectedObjects = new ArrayList<AuthorDomNode>();
          if (paths != null && paths.length > 0) {
            for (int i = 0; i < paths.length; i++) {
              Object selPath = paths[i].getLastPathComponent();
              // Every tree path component is assumed to be an AuthorDomNode; any other type throws
              // ClassCastException.
              selectedObjects.add(((AuthorDomNode) selPath));
            }
            if (!selectedObjects.isEmpty()) {
              // Suspending the caret listener stops the selection change below from being synced
              // back into the tree. The finally block always resumes it.
              if (caretListener != null) {
                caretListener.setSuspended(true);
              }
              try {
                activeMapViewport = authorEditor.getViewport();
                // Get corresponding nodes in author document for each selected node in the map.
                List<AuthorNode> foundNodes = findNodesForTreeItems(treeView, activeMapViewport, selectedObjects);
                
                if (foundNodes != null) {
                  // Select all XML nodes found in the XML Author file for the corresponding nodes selected in the map.
                  // This includes nodes for all map entries and not only for attachments, so links, topic references, etc
                  // are also involved and selected in the XML Author file.
                  AuthorSelectionModel selectionModel = activeMapViewport.getAuthorAccess().getEditorAccess().getAuthorSelectionModel();
                  List<ContentInterval> intervals = new ArrayList<ContentInterval>();
                  for (Iterator<AuthorNode> iterator = foundNodes.iterator(); iterator
                      .hasNext();) {
                    AuthorNode node = iterator.next();
                    intervals.add(new ContentInterval(node.getStartOffset(), node.getEndOffset()));
                  }
                  // Disable events handling on "this linker" when moving the selection in the XML Author editor.
                  boolean removeCaretListener = false;
                  // The listener is also detached, but only from the viewport it was installed on,
                  // and re-added after the selection is set.
                  if (viewportRef != null && viewportRef.get() == activeMapViewport) {
                    activeMapViewport.removeCaretListener(caretListener);
                    removeCaretListener = true;
                  }
                  if (selectionModel != null) {
                    selectionModel.setSelectionIntervals(intervals, true);
                  }
                  if (removeCaretListener) {
                    activeMapViewport.addCaretListener(caretListener);
                  }
                }
              } finally {
                if (caretListener != null) {
                  caretListener.setSuspended(false);
                }
              }
            }
          }
        }
      }
    }
  
  }

  /**
   * The user made a new text selection or changed the caret in the views.
   * Find the corresponding nodes in the tree and select them.
   * @param editorPage The active editor page.
   * @param authorAccess Give access to the Author editor page.
   * @param authorCaretEvent Author caret event.
   */
  private void syncTreeFromCaret(MapEditorPage editorPage, TagModel authorAccess, AuthorCaretEvent authorCaretEvent) {
    List<AuthorNode> editorNodes = new ArrayList<AuthorNode>();
    AuthorAccess access = authorAccess.getAuthorAccess();
    if (access != null) {
      AuthorSelectionModel authorSelectionModel = access.getEditorAccess().getAuthorSelectionModel();
      MapTree treeView = editorPage.getMapTree();
      if (authorSelectionModel != null) {
        // With no selection, the node at the caret is used. Otherwise the nodes covering each
        // selection interval are used.
        if (!authorSelectionModel.hasSelection()) {
          try {
            AuthorNode nodeAtOffset = access.getDocumentController().getNodeAtOffset(authorCaretEvent.getOffset());
            if (nodeAtOffset != null) {
              editorNodes.add(nodeAtOffset);
            }
          } catch (BadLocationException e) {
            LOG.warn(e, e);
          }
        } else {
          List<ContentInterval> intervals = authorSelectionModel.getSelectionIntervals();
          // A failing interval is logged and skipped; the other intervals are still processed.
          if (!intervals.isEmpty()) {
            for (Iterator<ContentInterval> iterator = intervals.iterator(); iterator.hasNext();) {
              ContentInterval contentInterval = iterator.next();
              try {
                List<AuthorNode> nodesToSelect = access.getDocumentController().getNodesToSelect(contentInterval.getStartOffset(), contentInterval.getEndOffset());
                if (nodesToSelect != null && !nodesToSelect.isEmpty()) {
                  editorNodes.addAll(nodesToSelect);
                }
              } catch (BadLocationException e) {
                LOG.warn(e, e);
              }
            }
          }
        }
        if (!editorNodes.isEmpty()) {
          TreePath[] treePaths = toTreePaths(editorPage, access, editorNodes);
          if (treeView != null && treePaths != null) {
            
            // The tree selection listener is detached while paths are selected, so selectPaths
            // does not call syncEditorFromTree and move the editor selection again.
            boolean removeListener = false;
            if (treeRef != null && treeRef.get() == treeView) {
              treeView.removeTreeSelectionListener(treeSelectionListener);
              removeListener = true;
            }
            
            treeView.selectPaths(treePaths);
            
            if (removeListener) {
              treeView.addTreeSelectionListener(treeSelectionListener);
            }
          }
        }
      }
    }
  }

  /**
   * Find the nodes in Author editor for selected nodes in the map.
   * 
   * @param mapTreeView The active map tree.
   * @param authorViewport The Author view access to the Editor page.
   * @param selectedObjects The selected nodes. 
   * 
   * @return List of nodes in the Author view, corresponding to the nodes that
   * are selected in the given map tree.
   */
  private static List<AuthorNode> findNodesForTreeItems(MapTree mapTreeView, TagModel authorViewport, List<AuthorDomNode> selectedObjects) {
    // Null is returned for missing input, and callers check for it. An empty list means no node
    // could be resolved.
    if (mapTreeView == null || selectedObjects == null || selectedObjects.isEmpty() || authorViewport == null) {
      return null;
    }

    List<AuthorNode> foundNodes = new ArrayList<AuthorNode>();
    AuthorDocumentController2 documentController = authorViewport.getController();
    List<XMLAnchor> anchors = new ArrayList<XMLAnchor>();
    for (AuthorDomNode node: selectedObjects) {
      // Anchors are built in the map tree's document and resolved in the Author viewport's
      // document. This is what maps tree nodes to editor nodes.
      XMLAnchor anchor = AnchorUtil.createAnchor(mapTreeView.getDocumentController(), node.getStartOffset()+1);
      if (anchor != null) {
        anchors.add(anchor);
      }
    }

    for(XMLAnchor anchor:anchors) {
      if (anchor != null) {
        int anchorOffset = AnchorUtil.getAnchorOffset(documentController.getModel(), anchor);
        try {
          AuthorNode nodeAtOffset = documentController.getNodeAtOffset(anchorOffset);
          if (nodeAtOffset != null) {
            foundNodes.add(nodeAtOffset);
          }
        } catch (BadLocationException e) {
          // Unresolvable offsets are skipped, and are logged only at debug level.
          if (LOG.isDebugEnabled()) {
            LOG.debug(e, e);
          }
        }
      }
    }
    
    return foundNodes;
  }
  
}
