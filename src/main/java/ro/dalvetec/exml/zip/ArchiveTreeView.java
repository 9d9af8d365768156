package ro.dalvetec.exml.zip;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.ToolTipManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

import net.java.truevfs.access.TFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.io.FileSystemUtil;
import ro.dalvetec.basic.util.Equaler;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.editor.ClipboardHelper;
import ro.dalvetec.exml.transfer.TransferRequest;
import ro.dalvetec.ui.BaseTree;
import ro.dalvetec.ui.DialogProgressListener;
import ro.dalvetec.ui.ProgressListener;
import ro.dalvetec.ui.UiUtil;
import ro.dalvetec.ui.tree.TreePathUtil;
import ro.dalvetec.ui.treeinfo.ImageChangeDispatcher;
import ro.dalvetec.ui.treeinfo.node.ExpandModes;
import ro.dalvetec.ui.treeinfo.node.TreeNodeInfo;
import ro.dalvetec.ui.tree.state.TreeExpansionSnapshot;
import ro.dalvetec.ui.tree.state.TreeExpansionState;

/**
 * Archive tree view extending {@link BaseTree} and implementing the
 * {@link ZipTreeController} interface.
 */
public class ArchiveTreeView extends BaseTree implements ZipTreeController {
  private static final Logger logger = LoggerFactory.getLogger(ArchiveTreeView.class.getName());
  
  /**
   * Track the edited path.
   */
  private TreePath editingPath = null;
  
  private ImageChangeDispatcher treeContext;
  /**
   * A JVM-local object reference flavor, so the clipboard contents are usable only inside this
   * running VM.
   */
  public static final DataFlavor ARCHIVE_PATHS_FLAVOR = new DataFlavor(
          "application/x-java-jvm-local-objectref;class=" + TreePathTransfer.class.getCanonicalName(),
          "ArchiveTreePaths");
  
  /** A listener that evicts cached children when a node is collapsed */
  private TreeExpansionListener expansionListener = new TreeExpansionListener() {
    @Override
    public void treeCollapsed(TreeExpansionEvent event) {
      ((ArchiveTreeModel) getModel()).evictCache((File) event.getPath().getLastPathComponent());
    }
    @Override
    public void treeExpanded(TreeExpansionEvent event) {}
  };

  /**
   * Cell editor for archive tree view.
   */
  private final ArchiveTreeEditor cellEditor;

  /**
   * Creates a new instance of <code>ArchiveTreeView</code>
   */
  public ArchiveTreeView() {
    UiUtil.setAccessibleInfo(this, messages.getString("Archive_Browser"), null);
    
    setModel(createArchiveModel(null, createProgressListener()));
    
    // Setup cell renderer and editor.
    ZipFileTreeRenderer renderer = new ZipFileTreeRenderer();
    super.setCellRenderer(renderer);
    cellEditor = new ArchiveTreeEditor(this, renderer);
    setCellEditor(cellEditor);
    setEditable(true);
    cellEditor.addCellEditorListener(new CellEditorListener() {
      @Override
      public void editingStopped(ChangeEvent e) {
        // Remembers which node was selected when an edit ended. renameEntry selects it later unless
        // it is still the renamed source.
        editingPath = getSelectionPath();
      }
      @Override
      public void editingCanceled(ChangeEvent e) {
      }
    });
    
    // Selecting a path also expands its parents, so restored selections become visible.
    super.setExpandsSelectedPaths(true);
    super.addTreeExpansionListener(expansionListener);
    
    expandMode = ExpandModes.STANDARD;
    
    addTreeWillExpandListener(new TreeWillExpandListener() {
      @Override
      public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
        // Allow expand.
      }
      @Override
      public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
        // Path count 1 is the root, so vetoing here keeps the root always expanded.
        if (event.getPath().getPathCount() == 1) {
          throw new ExpandVetoException(event,
          "Root should not be collapsed.");
        }
      }
    });
    
    // Registration is needed for the renderer's tooltips to appear.
    ToolTipManager.sharedInstance().registerComponent(this);
  }
  
  /**
   * Creates the progress listener used by the archive model.
   * 
   * @return The progress listener used by the archive model.
   */
  private static ProgressListener createProgressListener() {
	  return new DialogProgressListener();
  }
  
  @Override
protected int getDragAction(TreePath path, Point mouseLocation) {
	return 0;
}
  
  @Override
protected Object[] getTransferData(TreePath[] paths) {
	// A node and one of its ancestors are not transferred together, so nested content is not sent
	// twice.
	return super.getTransferData(TreePathUtil.removeNestedPaths(paths));
}

  /**
   * Refresh the specified archives, keeping the expansion and selection states.
   * @param zipFiles The archives.
   */
  private void refreshArchives(TreePath[] zipFiles) {
    if (zipFiles == null || zipFiles.length <= 0) {
      return;
    }
    final ArchiveTreeModel model = (ArchiveTreeModel) getModel();
    // Save expansion states, anchor and lead paths 
    final TreePath tpLead = getLeadSelectionPath();
    final TreePath tpAnchor = getAnchorSelectionPath();
    final TreePath[] tpSel = getSelectionPaths();
    for (TreePath p : zipFiles) {
      // Captured before refresh, because the refresh replaces the nodes and their expansion state.
      final Enumeration<TreePath> expanded = getExpandedDescendants(p);
      model.refresh((File) p.getLastPathComponent());
      
      // Queued so the paths are expanded again after the model has rebuilt the children.
      Application.getInstance().invokeLater(new Runnable() {
        @Override
        public void run() {
          if (expanded != null) {
            expandPaths(Collections.list(expanded));
          }
        }
      });
    }
    // Invoke later to restore states after the tree contents has been refreshed
    Application.getInstance().invokeLater(new Runnable() {
      @Override
      public void run() {
        setSelectionPaths(tpSel);
        setAnchorSelectionPath(tpAnchor);
        setLeadSelectionPath(tpLead);
        scrollPathToVisible(tpLead);
      }
    });
  }
  
  /**
   * Expand all of the given paths.
   * @param expandedPaths The paths to expand.
   */
  private void expandPaths(List<TreePath> expandedPaths) {
    if (expandedPaths == null) {
      return;
    }
    for (TreePath expandedPath : expandedPaths) {
      expandPath(expandedPath);
    }
  }
  
  /**
   * Create the given file in the archive.
   * @param file The file to be created.
   * @return <code>true</code> on success, <code>false</code> otherwise.
   * @throws IOException
   */
  @Override
public boolean createNewFile(File file) throws IOException {
    ArchiveTreeModel model = (ArchiveTreeModel) getModel();
    TreePath created = model.getTreePath(file);
    
    // A file that is not in the tree returns false with no change.
    if(created == null) {
      return false;
    }
    
    // The parent's expansion is read before the file is created.
    Enumeration<TreePath> expanded = getExpandedDescendants(created.getParentPath());
    
    if(!model.createNewFile(file)) {
      return false;
    }
    
    if(expanded != null) {
      List<TreePath> expandedPaths = Collections.list(expanded);
      expandAndSelect(expandedPaths, created);
    }
    
    return true;
  }

  /**
   * Create the given folder. The folder has to be a node in the tree.
   * @param file The folder to be created.
   * @return <code>true</code> on success, <code>false</code> otherwise.
   */
  @Override
  public boolean mkdirs(File file) {
    ArchiveTreeModel model = (ArchiveTreeModel) getModel();
    
    TreePath pathToCreate = model.getTreePath(file);
    if (pathToCreate == null) {
      return false;
    }
    return model.mkdirs(file);
  }

  /**
   * Paste the specified files into parent.
   * @param from The files to be pasted.
   * @param parent The directory where the files are pasted.
   * @return <code>true</code> on success, <code>false</code> otherwise.
   */
  @Override
  public boolean pasteFiles(final File[] from, final TFile parent) {
    final ArchiveTreeModel model = (ArchiveTreeModel) getModel();
    
    // Target paths are all resolved before pasting. If any one cannot be built, the method stops
    // before the model changes.
    final Enumeration<TreePath> d = getExpandedDescendants(model.getTreePath(parent));
    final TreePath[] targets = new TreePath[from.length];
    for (int i = 0; i < from.length; ++i) {
      targets[i] = model.getTreePath(new TFile(parent, from[i].getName()));
      if (targets[i] == null) {
        logger.warn("Could not create tree path for: " + from[i]);
        return false;
      }
    }
    
    if(!model.pasteFiles(from, parent)) {
      return false;
    }
    
    // Guards targets[0], which would fail for an empty array.
    if (targets.length > 0) {
      UiUtil.invokeLater(new Runnable() {
        @Override
        public void run() {
          if (d != null) {
            expandPaths(Collections.list(d));
          }
          setSelectionPaths(targets);
          scrollPathToVisible(targets[0]);
        }
      });
    }
    
    return true;
  }
  
  
  /**
   * Move (rename) the <code>source</code> file to <code>dest</code>.
   * @param source The source to be moved.
   * @param dest The destination of the move.
   * @return <code>true</code> on success, <code>false</code> otherwise.
   * @throws ArchiveException 
   */
  @Override
public boolean renameEntry(final File source, final File dest) throws ArchiveException {
    final ArchiveTreeModel model = (ArchiveTreeModel) getModel();
    final TreePath targetPath = model.getTreePath(dest);
    if (targetPath == null) {
      return false;
    }
    final Enumeration<TreePath> expanded = getExpandedDescendants(targetPath.getParentPath());
    // Moves only when the destination is free. After the move, each expanded path under the parent
    // is rewritten to point at the new location.
    if (!dest.exists() && model.moveFile(source, dest)) {
      final List<TreePath> expandedPaths = new ArrayList<TreePath>();
      if (expanded != null) {
        while (expanded.hasMoreElements()) {
          TreePath tp = expanded.nextElement();
          expandedPaths.add(remapPath(source, dest, tp));
        }
      }
      
      UiUtil.invokeLater(new Runnable() {
        @Override
        public void run() {
          TreePath tp = targetPath;
          // If an edit ended on another node, that node is selected instead of the move target.
          if (editingPath != null
              && !Equaler.verifyEquals(source, editingPath.getLastPathComponent())) {
            tp = editingPath;
          }
          expandAndSelect(expandedPaths, tp);
        }
      });
      
      return true;
    }
    return false;
  }
  
  /**
   * Rewrites a tree path after a move. The source node becomes dest, and descendants get the
   * source prefix swapped. Example: with source /t/a.zip/docs and dest /t/a.zip/manual, the node
   * /t/a.zip/docs/img becomes /t/a.zip/manual/img.
   */
  private TreePath remapPath(File source, File dest, TreePath tp) {
    Object[] p = tp.getPath();
    for (int i = 0; i < p.length; ++i) {
      if (Equaler.verifyEquals(source, p[i])) {
        p[i] = dest;
      } else if (p[i] instanceof File) {
        // Update all the paths under "source".
        File sourceParent = (File) p[i];
        if (FileSystemUtil.isAncestor(source, sourceParent)) {
          // Replace "source" with "dest".
          String rootPath = sourceParent.getPath().replace(source.getAbsolutePath(),
              dest.getAbsolutePath());
          sourceParent = new TFile(rootPath);
          p[i] = sourceParent;
        }
      }
    }
    return new TreePath(p);
  }
  
  /**
   * Expand the Collection of paths, in the end select the new path.
   * @param expandedPaths The collection to be expanded.
   * @param selectedPath The path to select.
   */
  private void expandAndSelect(final List<TreePath> expandedPaths, final TreePath selectedPath) {
    Application.getInstance().invokeLater(new Runnable() {
      @Override
      public void run() {
        if (expandedPaths != null) {
          expandPaths(expandedPaths);
        }
        if(selectedPath != null) {
          setSelectionPath(selectedPath);
          scrollPathToVisible(selectedPath);
        }
      }
    });
  }

  /**
   * Remove the given files from the archive.
   * @param selectedFiles The files in the archive which will be removed.
   * @param goToRow Whether to select the row where the first removed file was.
   */
  @Override
  public void removeFiles(final TFile[] selectedFiles, final boolean goToRow) {
    ArchiveTreeModel model = (ArchiveTreeModel) getModel();
    
    // Lowest visible row among the removed files, used to put the selection back near where they
    // were.
    int minRow = Integer.MAX_VALUE;
    for (int i = 0; i < selectedFiles.length; ++i) {
      TreePath path = model.getTreePath(selectedFiles[i]);
      if (path != null) {
        minRow = Math.min(minRow, getRowForPath(path));
      } else {
        logger.warn("Could not find path for: " + selectedFiles[i]);
        // One unknown file aborts the whole removal before anything is changed.
        return;
      }
    }
    
    // The common ancestor's expansion is captured before removal alters the tree.
    final Enumeration<TreePath> d = getExpandedDescendants(model.getCommonAncestorPath(selectedFiles));
    
    if(model.removeFiles(selectedFiles).isEmpty()) {
      return;
    }
    
    if(goToRow) {
      final int row = minRow;
      UiUtil.invokeOnEdt(new Runnable() {
          @Override
          public void run() {
            if (d != null) {
              expandPaths(Collections.list(d));
            }
            // Clamped because the tree shrank. For example, removing rows 8 and 9 out of 10 leaves
            // 8 rows, so row 7 is selected.
            int toRow = Math.min(row, getRowCount() - 1);
            setSelectionRow(toRow);
            scrollRowToVisible(toRow);
          }
      });
    }
  }
  
  /**
   * Get {@link File#getName()} as string.
   * @param object The file to analyze.
   * @return The {@link File#getName()} of the given object.
   */
  @Override
protected String getNodeName(Object object) {
    return ((File) object).getName();
  }

  /**
   * Open the specified file which has to be an archive file.
   * @param file The archive file to be opened.
   * @return <code>true</code> on success, <code>false</code> otherwise.
   */
  @Override
  public boolean openArchive(File file) {
    boolean ok = false;
    
    /* Close the currently opened archive first */
    closeArchive();
    
    if (file != null) {
      if (!file.exists()) {
        Application.getInstance().showErrorMessage(
          messages.getString("The_input_file_does_not_exist_or_is_not_valid") + "!",
          messages.getString("Cant_open_the_specified_file"));
        return false;
      }
      if (!ArchiveUtilHolder.getArchiveUtil().askIfUnknownArchive(file)) {
        return false;
      }
      
      TFile opened = new TFile(file);
      
      ArchiveTreeModel model = null;
      
      // TFile reports a recognized archive as a directory. Anything else gets an empty model and
      // an error message.
      if(opened.isDirectory()) {
        model = createArchiveModel(opened, createProgressListener());
        ok = true;
      } else {
        model = createArchiveModel(null, createProgressListener());
        Application.getInstance().showErrorMessage(messages.getString("Unknown_archive_format_or_corrupted_archive"));
      }
      
      final ArchiveTreeModel finalModel = model;
      // The model is swapped on the event thread.
      UiUtil.invokeOnEdt(new Runnable() {
          @Override
          public void run() {
            setModel(finalModel);
          }
      });
    }
    
    return ok;
  }

  /**
   * Gets the selected files from the tree view.
   * @param onlyArchive <code>true</code> to use the top selected paths, <code>false</code> to use all the selected paths.
   * @return a <code>TFile[]</code> with the values or <code>null</code> if nothing is selected.
   */
  @Override
  public TFile[] getSelectedFiles(boolean onlyArchive) {
    TFile[] files = null;
    TFile topLevel = null;
    
    TreePath[] selected = null;
    
    if (onlyArchive) {
      selected = TreePathUtil.getTopSelectionPaths(this);
    }
    else {
      selected = getSelectionPaths();
    }
    
    if(selected != null && selected.length > 0) {
      files = new TFile[selected.length];
      for(int i = 0; i < selected.length; i++) {
        // Assumes every node in this tree is a TFile.
        files[i] = (TFile)selected[i].getLastPathComponent();
      }
    }
    
    return files;
  }
  
  /**
   * @return The root.
   */
  @Override
  public Object getRootModel() {
    return getModel().getRoot();
  }

  /**
   * Get the archive selected by the current selection path.
   * @return The archive selected by the current selection path.
   */
  @Override
  public TFile getCurrentArchive() {
    TreePath selection = getSelectionPath();
    return selection != null ? (TFile) selection.getLastPathComponent() : null;
  }

  /**
   * Refresh all selected archives.
   */
  @Override
  public void refresh() {
    refreshArchives(getSelectionPaths());
  }

  /**
   * Closes the root archive and resets the model.
   */
  @Override
  public void closeArchive() {
    TFile root = (TFile)getModel().getRoot();
    if (root != null) {
      // The archive is closed before its model is replaced, so the tree never shows a released
      // archive.
      ArchiveFileManager.getInstance().closeArchive(root);
    }
    
    UiUtil.invokeOnEdt(new Runnable() {
      @Override
      public void run() {
        setModel(createArchiveModel(null, createProgressListener()));
      }
    });
  }

  /**
   * Updates the L&F for this component.
   */
  @Override
  public void updateUI() {
    super.updateUI();
    // Only a renderer of this class is replaced, so a custom renderer survives. A fresh instance
    // picks up the new look and feel.
    if (getCellRenderer() instanceof ZipFileTreeRenderer) {
      setCellRenderer(new ZipFileTreeRenderer());
    }
  }

  /**
   * Finish refreshing the selected archive.
   * @param archiveFile The selected archive.
   */
  public void refreshArchive(TFile archiveFile) {
    if (getModel().getRoot() instanceof TFile) {
      TFile archiveRoot = (TFile) getModel().getRoot();
      // Archives outside the current root are ignored.
      if (!archiveRoot.isParentOf(archiveFile)) {
        return;
      }
      
      // Refreshes the nearest already cached ancestor, because nodes below it are loaded on demand
      // anyway.
      final File ancestor = ((ArchiveTreeModel) getModel()).findCachedAncestor(archiveFile);
      if(ancestor != null) {
        UiUtil.invokeLater(new Runnable() {
            @Override
            public void run() {
              refreshNode(ancestor);
            }
        });
      }
    }
  }
  
  /**
   * Refreshes the contents of an archive in this tree.
   * 
   * @param path The archive to refresh.
   */
  @Override
public void refreshNode(File path) {
    // Ignored unless an archive model is installed.
    if (path == null || !(getModel() instanceof ArchiveTreeModel))
    {
      return;
    }
    
    ArchiveTreeModel archiveModel = (ArchiveTreeModel)getModel();
    archiveModel.refresh(path);
  }

  /**
   * Returns the TreeNodeInfo for the selected node in the tree.
   */
  @Override
  public TreeNodeInfo getSelectionInfo() {
    return getNodeInfo(getSelectionPath(), 0);
  }

  @Override
  protected ImageChangeDispatcher getTreeContext() {
    return treeContext;
  }

  public void setTreeContext(ImageChangeDispatcher treeContext) {
    this.treeContext = treeContext;
  }

  /**
   * Puts the top selected paths in the clipboard.
   */
  @Override
  public void putInClipboard(boolean copy) {
    TreePath[] paths = TreePathUtil.getTopSelectionPaths(this);
    
    // Nothing goes to the clipboard when there is no selection.
    if (paths == null || paths.length <= 0) {
      return;
    }
    
    TreePathTransfer transfer = new TreePathTransfer(paths, copy);
    TransferRequest request = new TransferRequest(transfer, new ArrayList<File>(), null, ARCHIVE_PATHS_FLAVOR);
    
    ClipboardHelper.setClipboardContents(request, null);
  }

  @Override
  public void startEditingAtPath(TreePath path) {
    // The root, with a path count of 1, is never edited.
    if (path != null && path.getPathCount() > 1) {
      // Update cell editor.
      super.startEditingAtPath(path);
      cellEditor.refreshEditorComponent();
    }
  }
  
  private ArchiveTreeModel createArchiveModel(File archive, ProgressListener progressListener) {
    return new ArchiveTreeModel(archive, progressListener) {
      @Override
      public void valueForPathChanged(TreePath path, Object newValue) {
        // Rename rules: null input is ignored, an empty name and an existing sibling name are
        // rejected, and otherwise the entry is moved with renameEntry.
        if (path == null || newValue == null) {
          return;
        }
        
        TFile selected = (TFile) path.getLastPathComponent();
        if (selected == null) {
          return;
        }
        
        String name = String.valueOf(newValue);
        if (name.length() <= 0) {
          Application.getInstance().showErrorMessage(messages.getString("Empty_name_not_allowed"));
          return;
        }
        
        TFile dest = new TFile(selected.getParentFile(), name);
        if (dest.exists()) {
          Application.getInstance().showErrorMessage(messages.getString("Resource_already_exists") + ".");
          return;
        }
        
        try {
          if (!renameEntry(selected, dest)) {
            Application.getInstance().showErrorMessage(messages.getString("Operation_failed"));
          }
        }
        catch (ArchiveException e) {
          if (logger.isDebugEnabled()) {
            logger.debug(e, e);
          }
        }
      }
    };
  }
  
  @Override
public boolean getInvokesStopCellEditing() {
	boolean editing = false;
	// The null check covers calls made before the constructor has assigned cellEditor.
	if (cellEditor != null) {
		editing = cellEditor.invokesStopCellEditing();
	}
	return editing;
}
  
  public void finishCellEditing() {
	  if (cellEditor != null) {
		  cellEditor.finishEditing();
	  }
  }

  @Override
  public TreeExpansionState getNodeState(File rootFile) {
    ArchiveTreeModel model = (ArchiveTreeModel) getModel();
    Enumeration<TreePath> expanded = getExpandedDescendants(model.getTreePath(rootFile));
    return new TreeExpansionSnapshot(expanded);
  }

  @Override
  public TreeExpansionState getRootState() {
    ArchiveTreeModel model = (ArchiveTreeModel) getModel();
    Enumeration<TreePath> expanded = getExpandedDescendants(model.getTreePath((File) model.getRoot()));
    return new TreeExpansionSnapshot(expanded);
  }

  @Override
  public void setRootState(TreeExpansionState state) {
    // A snapshot can be applied only once, because the loop below consumes its enumeration.
    final Enumeration<TreePath> expanded = ((TreeExpansionSnapshot) state).expandedPaths;
    
    if (expanded == null) {
      return;
    }
    UiUtil.invokeLater(new Runnable() {
      @Override
      public void run() {
        while (expanded.hasMoreElements()) {
          TreePath expandedPath = expanded.nextElement();
          if (!isExpanded(expandedPath)) {
            expandPath(expandedPath);
          }
        }
      }
    });
  }

  /**
   * Selects the given files and scrolls to the first one.
   */
  @Override
  public void selectFiles(final File... files) {
    UiUtil.invokeLater(new Runnable() {
      @Override
      public void run() {
        ArchiveTreeModel model = (ArchiveTreeModel) getModel();
        List<TreePath> paths = new ArrayList<TreePath>();
        for (int i = 0; i < files.length; i++) {
          paths.add(model.getTreePath(files[i]));
        }
        
        setSelectionPaths(paths.toArray(new TreePath[0]));
        // Needs at least one file. Files that are not in the tree add a null path.
        scrollPathToVisible(paths.get(0));
      }
    });
  }

  /**
   * Refreshes the given root, restores its expansion state and selects the first file.
   */
  @Override
  public void restoreState(final File root, final TreeExpansionState state, final File... files) {
    UiUtil.invokeLater(new Runnable() {
      @Override
      public void run() {
        // Order matters: refresh the root first, then restore expansion, then select. The last two
        // queue further work, so it runs after the refresh.
        refreshNode(root);
        setRootState(state);
        // Only the first file is selected, and files must not be empty.
        selectFiles(files[0]);
      }
    });
  }
}
