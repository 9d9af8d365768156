/*
 * Shows the entries of one mounted archive in a JFace tree and performs edits (paste, create,
 * remove, rename, mkdirs) by delegating to the ArchiveTreeModel held in the archive field.
 * openArchive and clearArchive replace that model through setArchive, which also installs a fresh
 * content provider and input. Editing methods share one pattern: capture the expanded state,
 * change the model, call refreshNode, then restore expansion or selection. refreshNode updates the
 * model at once but queues the viewer refresh on the UI thread. The clipboard created here is
 * shared through getClipboard with ArchiveClipboardHandler, and disposing the tree closes the
 * mounted archive.
 */
package com.valtevik.archive;

import com.valtevik.editor.swtutil.BaseTreeViewer;
import com.valtevik.editor.swtutil.FileTreeContentProvider;
import com.valtevik.editor.swtutil.SearchPlugin;
import com.valtevik.editor.swtutil.SwtProgressListener;
import com.valtevik.editor.swtutil.WidgetFactory;
import com.valtevik.editor.swtutil.treestate.ExpandedPathsState;

import java.io.File;
import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.java.truevfs.access.TFile;

import org.eclipse.core.internal.content.ContentTypeManager;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

import ro.dalvetec.basic.util.Equaler;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.zip.ArchiveException;
import ro.dalvetec.exml.zip.ArchiveFileManager;
import ro.dalvetec.exml.zip.ArchiveTreeModel;
import ro.dalvetec.exml.zip.ArchiveUtilHolder;
import ro.dalvetec.exml.zip.ZipTreeController;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.ui.treeview.nodes.TreeNodeInfo;
import ro.dalvetec.ui.tree.state.TreeExpansionState;

/**
 * Tree that displays an expandable filesystem.
 */
public class ArchiveBrowserTree extends BaseTreeViewer implements ZipTreeController {

	/**
	 * Translator
	 */
	private final Translator translator = I18nManager.getTranslator();


	/**
	 * The archive model.
	 */
	private ArchiveTreeModel archive;

	/**
	 * The system clipboard.
	 */
	private Clipboard clipboard;

	/**
	 * The image manager that holds the images shown in the tree.
	 */
	private ResourceManager imageManager;



	/**
	 * Constructs a new instance.
	 * 
	 * @param parent
	 *          Parent composite.
	 * @param extended
	 *          <code>true</code> for a tree with single selection
	 *          <code>false</code> for multiple selection
	 * @param checked
	 *          <code>true</code> to draw a border around the tree
	 */
	public ArchiveBrowserTree(Composite parent, boolean extended, boolean checked) {
		// Both scroll bars are always present; extended picks single over multiple selection, and
		// checked adds a border.
		super(parent, SWT.V_SCROLL | SWT.H_SCROLL  | (extended ? SWT.SINGLE : SWT.MULTI) | (checked ? SWT.BORDER : SWT.NONE ));

		// Images made through this manager are tracked by it and layered on the global JFace
		// registry.
		imageManager = new LocalResourceManager(JFaceResources.getResources());

		setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Elements are Files, and the label is only the last name segment, not the full
				// path.
				return ((File) element).getName();
			}

			@Override
			public Image getImage(Object element) {
				TFile file = (TFile) element;
				// The content type is found from the file name alone and only feeds the editor
				// icon lookup below.
				IContentType contentType = ContentTypeManager.getInstance().findContentTypeFor(file.getName());
				
				//Images obtained per descriptor must be manually managed by application code.
				//The ImageDescriptor CLASS has no means of managing or freeing Image handles.
				//use image manager to manage the images.
				ImageDescriptor img = null;
				// A nested archive is a directory to TrueVFS but also isArchive, so it skips the
				// folder icon and gets its file-type icon, e.g. lib.zip inside the archive shows
				// as a zip file.
				if (file.isDirectory() && !file.isArchive()) {
					img = PlatformUI.getWorkbench().getSharedImages().
						getImageDescriptor(ISharedImages.IMG_OBJ_FOLDER);
				} else {
					img = PlatformUI.getWorkbench().getEditorRegistry().getImageDescriptor(
								file.getName(), contentType);
					// Names with no registered editor fall back to the generic file icon.
					if (img == null) {
						img = PlatformUI.getWorkbench().getSharedImages().
								getImageDescriptor(ISharedImages.IMG_OBJ_FILE);
					}
				}
				
				return imageManager.createImage(img);
			}
		});

		// Search as we type
		SearchPlugin searchPlugin = new SearchPlugin() {

			@Override
			public String getSearchText(Object element, int columnIndex) {
				// Type-ahead search compares against the full absolute path, not the short label
				// shown in the tree.
				return ((File) element).getAbsolutePath();
			}

			@Override
			public int getNextIndex(int keyCode) {
				return -1;
			}

			@Override
			public char[] getTypedChars(int keyCode) {
				return null;
			}

		};
		WidgetFactory.installSearch(this, searchPlugin);
		
		// Bound to the parent's display; putInClipboard writes to it and ArchiveClipboardHandler
		// reads and clears it.
		clipboard = new Clipboard(parent.getDisplay());
		
		getTree().addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Closing the tree unmounts the current archive, so closing the dialog releases
				// it.
				clearArchive();
			}
		});
		
	}

	/**
	 * Sets the archive content.
	 * 
	 * @param model the tree model.
	 */
	private void setArchive(ArchiveTreeModel model) {
		archive = model;

		// Parents come from File.getParentFile rather than from the model, so reveal and expansion
		// work from the path alone.
		setContentProvider(new FileTreeContentProvider(model, true) {
			@Override
			public Object getParent(Object element) {
				return ((File) element).getParentFile();
			}
		});

		// Set last, so the viewer reads the new model through the provider just installed.
		setInput(model);
	}


	@Override
	public boolean openArchive(final File newArchive) {
		boolean mounted = false;
		// Clearing first means the old archive is closed and the tree is empty even when the new
		// one is null, declined or not mountable; a null argument returns false.
		clearArchive();
		if (newArchive != null) {
			// If the user declines an unknown archive type, the result is false with the tree
			// already empty.
			if (!ArchiveUtilHolder.getArchiveUtil().askIfUnknownArchive(newArchive)) {
				return false;
			}
			final TFile archive = new TFile(newArchive);
			// TFile reports a mountable archive as a directory; anything else leaves an empty
			// model and returns false.
			if (archive.isDirectory()) {
				mounted = true;
				setArchive(new ArchiveTreeModel(archive, new SwtProgressListener()));
			} else {
				mounted = false;
				setArchive(new ArchiveTreeModel(null, new SwtProgressListener()));
				// The charset message is shown only when the archive util has recorded such an
				// exception.
				final UnsupportedCharsetException ue = ArchiveUtilHolder.getArchiveUtil().getUnsupportedCharsetException();
				if(ue != null){
					Application.getInstance().
					showErrorMessage(
								"The Corvant archive(ZIP) support will not work because the Java Virtual Machine\ndoes not contain a necessary charset: "
								+ ue.getMessage());
				}
			}
		}
		return mounted;
	}

	@Override
	public boolean pasteFiles(File[] files, TFile toDirectory) {
		
		// Targets are computed before pasting: each file keeps its name under toDirectory, e.g.
		// /tmp/a.txt pasted into x.zip/docs becomes x.zip/docs/a.txt.
		final TFile[] c = new TFile[files.length];
		
		for(int i = 0; i < files.length; i++){
			c[i] = new TFile(toDirectory, files[i].getName());
		}
		
		// On failure nothing is refreshed or selected.
		final boolean pasted = archive.pasteFiles(files, toDirectory);
		if(!pasted){
			return false;
		}
		
		// If pasted the new files must be selected
		refreshNode(toDirectory);
		
		WidgetFactory.runInUIThread(new Runnable() {
			@Override
			public void run() {
				// The second argument reveals the selection so the pasted entries scroll into
				// view.
				setSelection(new StructuredSelection(c), true);
			}
		});
		
		return true;
	}

	@Override
	public boolean createNewFile(File file) throws IOException {
		// The parent and the expanded elements are captured before creating. Refreshing the parent
		// may collapse nodes, so the expansion is reapplied and the parent is selected.
		File parent = file.getParentFile();
		Object[] expandedObjects = getExpandedElements();
		boolean created = archive.createNewFile(file);
		if(!created){
			return false;
		}
		refreshNode(parent);

		setExpandedElements(expandedObjects);
		setSelection(new StructuredSelection(parent));
		return true;
	}

	@Override
	public void removeFiles(final TFile[] files, boolean checkState) {
		// Expansion is captured before the model changes, because refreshing parents can collapse
		// nodes.
		Object[] expandedObjects = getExpandedElements();
		List<TFile> removedFiles = archive.removeFiles(files);
		boolean changed = !removedFiles.isEmpty();
		if (!changed) {
			return;
		}
		// A set makes a parent shared by several removed files refresh once, e.g. removing a/1 and
		// a/2 refreshes a only once.
		Set<TFile> parents = new HashSet<TFile>();
		for(TFile f : removedFiles){
			parents.add(f.getParentFile());
		}
		for (TFile p : parents) {
			refreshNode(p);
		}
		setExpandedElements(expandedObjects);
	}

	@Override
	public TFile getCurrentArchive() {
		// Returns the first selected entry, which may be any file or folder inside the archive, or
		// null when nothing is selected.
		return (TFile) ((StructuredSelection) getSelection()).getFirstElement();
	}

	@Override
	public TreeNodeInfo getSelectionInfo() {
		File sel = getCurrentArchive();
		if (sel == null) {
			return null;
		}
		// A selected plain file maps to its parent folder; folders and the root, compared by
		// identity, map to themselves.
		if (!sel.isDirectory() && sel != getRootModel()) {
			// Return the parent of the selected file
			return new TreeNodeInfo(archive.getTreePath(sel.getParentFile()), true);
		} else {
			return new TreeNodeInfo(archive.getTreePath(sel), true);
		}
	}



	@Override
	public TFile[] getSelectedFiles(final boolean condense) {
		
		TFile[] selectedFiles = (TFile[]) ((StructuredSelection) getSelection()).toList().toArray(new TFile[0]);
		if(condense){
			List<TFile> files = new ArrayList<TFile>();
			// Condensed results that are not TFiles are dropped, so the returned array may be
			// shorter than the selection.
			File[] condensedFiles =
					ArchiveUtilHolder.getArchiveUtil().condenseFiles(selectedFiles);
			for(int i = 0; i < condensedFiles.length; i++){
				File f = condensedFiles[i];
				if(f instanceof TFile){
					files.add((TFile) f);
				}
			}
			selectedFiles = files.toArray(new TFile[0]);
		}
		return selectedFiles;
	
	}

	@Override
	public boolean mkdirs(File folder) {
		boolean ok = archive.mkdirs(folder);
		// Only a successful creation refreshes the parent.
		if (ok) {
			// The parent is refreshed so the new folder appears under it.
			refreshNode(folder.getParentFile());
		}
		return ok;
	}

	/**
	 * The tree's refresh is the refresh of the selected nodes.
	 */
	@Override
	public void refresh() {
		// A plain refresh therefore reloads only the selected nodes, never the whole tree.
		refreshSelection();
	}

	/**
	 * Closes the archive, as in the Swing tree.
	 */
	@Override
	public void closeArchive() {
		clearArchive();
	}

	@Override
	public void refreshSelection() {
		Iterator<File> it = ((StructuredSelection) getSelection()).toList().iterator();
		while (it.hasNext()) {
			File n = it.next();
			refreshNode(n);
		}
	}

	@Override
	public boolean renameEntry(final File source, final File target)throws ArchiveException {
		// Do not change the expanded nodes
		final TreePath[] expandedPaths = getExpandedTreePaths();
		boolean moved = archive.moveFile(source, target);
		if(!moved){
			return false;
		}
		refreshNode(source.getParentFile());
		
		//Restore expanded paths
		WidgetFactory.runInUIThread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < expandedPaths.length; i++) {
					TreePath expandedPath = expandedPaths[i];
					// Each segment equal to source is swapped for target, e.g. [root, docs, old]
					// becomes [root, docs, new] when old is renamed to new.
					TreePath copyPath = replacePathSegment(expandedPath, source, target);
					expandedPaths[i] = copyPath;
				}
				setExpandedTreePaths(expandedPaths);
				// The renamed entry is selected after expansion is restored.
				setSelection(new StructuredSelection(target));
			}
		});
		return true;
	}

	private TreePath replacePathSegment(TreePath treePath, File oldSegment, File newSegment){
		int segmentCount = treePath.getSegmentCount();
		List<File> newSegments = new ArrayList<File>();
		for(int i = 0; i < segmentCount; i++){
			File obj = (File) treePath.getSegment(i);
			if(Equaler.verifyEquals(oldSegment, obj)){
				newSegments.add(newSegment);
			} else {
				newSegments.add(obj);
			}
		}
		return new TreePath(newSegments.toArray());
	}
	
	public ArchiveTreeModel getArchive() {
		return archive;
	}

	@Override
	public Object getRootModel() {
		// The field stays null until the first openArchive or clearArchive sets a model.
		if(archive == null){
			return null;
		}
		return archive.getRoot();
	}

	@Override
	public void clearArchive() {
		// A present root is closed through ArchiveFileManager before an empty model replaces it.
		final TFile archive = (TFile) getRootModel();
		if (archive != null) {
			ArchiveFileManager.getInstance().closeArchive(archive);
		}
		setArchive(new ArchiveTreeModel(null, new SwtProgressListener()));
	}


	public Clipboard getClipboard() {
		return clipboard;
	}


	/**
	 * If the file is inside the current archive, refresh the node of its nearest cached ancestor.
	 * @param file - The file.
	 */
	public void refreshIfInside(final TFile file){
		final Object rootModel = archive.getRoot();
		if (rootModel instanceof TFile) {
			TFile tRoot = (TFile) rootModel;
			// Files outside this archive are ignored; inside it, the nearest cached ancestor is
			// refreshed because the file's own node may not be loaded yet.
			if (tRoot.isParentOf(file)) {
				refreshNode(archive.findCachedAncestor(file));
			}
		}
	}


	/**
	 * Create the selection data to be added to the <code>Clipboard</code>.
	 * @return The selection data. null if no selection is present.
	 */
	public ro.dalvetec.exml.selection.TreeSelectionData createSelectionData(){
		TFile[] selectedFiles = getSelectedFiles(true);
		ro.dalvetec.exml.selection.TreeSelectionData result = null;
		if (selectedFiles != null && selectedFiles.length > 0){
			javax.swing.tree.TreePath[] selection = new javax.swing.tree.TreePath[selectedFiles.length];
			for (int i = 0; i < selection.length; i++) {
				// Each condensed entry becomes a Swing TreePath taken from the model.
				selection[i] = archive.getTreePath(selectedFiles[i]);
			}
			result = new ro.dalvetec.exml.selection.TreeSelectionData(selection, true);
		}
		return result;
	}


	@Override
	public void putInClipboard(boolean copy) {
		ro.dalvetec.exml.selection.TreeSelectionData allSelection = createSelectionData();
	    if (allSelection != null) {
	      // Add support for inner drag
	      allSelection.setCut(copy);

	      // The selection object travels through LocalSelectionTransfer in this process; the
	      // clipboard only carries that transfer type, which ArchiveClipboardHandler checks first.
	      LocalSelectionTransfer.getTransfer()
	          .setSelection(new StructuredSelection(allSelection));
	      clipboard.setContents(new Object[] {allSelection}, new Transfer[] {
	          LocalSelectionTransfer.getTransfer()});
	    }
	}

	@Override
	public void refreshNode(final File directory) {
		// A null directory is ignored; the model refreshes synchronously and the viewer refresh,
		// with labels updated, is queued on the UI thread.
		if(directory != null){
			archive.refresh(directory);
			WidgetFactory.runInUIThread(new Runnable() {
				@Override
				public void run() {
					refresh(directory, true);
				}
			});
		}
	}

	@Override
	public TreeExpansionState getNodeState(File id) {
		// The id is not used; every expanded path of the whole tree is captured, exactly as
		// getRootState does.
		return new ExpandedPathsState(getExpandedTreePaths());
	}

	@Override
	public TreeExpansionState getRootState() {
		return new ExpandedPathsState(getExpandedTreePaths());
	}

	@Override
	public void setRootState(final TreeExpansionState state) {
		final ExpandedPathsState pathsState = (ExpandedPathsState) state;
		// A state with no paths leaves the current expansion unchanged.
		if(pathsState.expandedPaths != null){
			WidgetFactory.runInUIThread(new Runnable() {
				@Override
				public void run() {
					setExpandedTreePaths(pathsState.expandedPaths);
				}
			});
		}
	}

	@Override
	public void selectFiles(final File... files) {
		WidgetFactory.runInUIThread(new Runnable() {
			@Override
			public void run() {
				setSelection(new StructuredSelection(files));
			}
		});
	}

	@Override
	public void restoreState(final File root, final TreeExpansionState state, final File... selectedFiles) {

		WidgetFactory.runInUIThread(new Runnable() {
			@Override
			public void run() {
				// Refresh, expansion and selection run in this order so the nodes being expanded
				// and selected are reloaded first.
				refreshNode(root);
				ArchiveBrowserTree.this.setRootState(state);
				setSelection(new StructuredSelection(selectedFiles));
			}
		});
	}



}
