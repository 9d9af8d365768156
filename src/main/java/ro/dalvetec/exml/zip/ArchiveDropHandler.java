package ro.dalvetec.exml.zip;

import java.awt.dnd.DnDConstants;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.TreePath;

import net.java.truevfs.access.TFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.io.FileSystemUtil;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.dnd.TreePathTransferable;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.ui.dragdrop.tree.TreeNodeInfo;
import ro.dalvetec.ui.tree.state.TreeExpansionState;

/**
 * Handle the drag and drop of files inside the archive browser tree.
 */
public abstract class ArchiveDropHandler {
	/** XPR translator object */
    protected static final Translator messages = I18nManager.getTranslator();
	private static final Logger log = LoggerFactory.getLogger(ArchiveDropHandler.class.getName());

	
	protected ArchiveBrowser zipBrowser;

	/**
	 * @param zipBrowser the archive browser
	 */
	public ArchiveDropHandler(ArchiveBrowser zipBrowser) {
		this.zipBrowser = zipBrowser;
	}

    
	/**
	 * Returns the action when the drop is allowed, otherwise ACTION_NONE. With no root model, any
	 * drop is accepted.
	 */
	public int canDrop(TreePath destination, TreePath[] dropper, int action, int borderOffet, boolean asChild) {
		if (log.isDebugEnabled())
			log.debug("canDrop destination:" + destination + "  dropper :" + dropper
					+ "  asChild :" + asChild);

		if (zipBrowser.getArchiveBrowserTree().getRootModel() == null) {
			return action;
		}

		if (dropper == null || dropper.length == 0) {
			log.debug("Invalid source location.");
			return DnDConstants.ACTION_NONE;
		}

		// Destination can be null for empty TreeModel
		if (destination == null) {
			log.debug("Invalid drop location.");
			return DnDConstants.ACTION_NONE;
		}

		for (int i = 0; i < dropper.length; i++) {
			
			if (dropper[i] == null) {
				log.debug("Invalid source location.");
				return DnDConstants.ACTION_NONE;
			}

			// Destination should not be a descendant of the source
			if (dropper[i].isDescendant(destination) && !dropper[i].equals(destination)) {
				log.debug("Destination node cannot be a descendant of the source");
				return DnDConstants.ACTION_NONE;
			}

			// Dropping a node onto itself is never allowed for a move. For a copy, it is allowed
			// onto a file but not onto a folder.
			if (destination.equals(dropper[i])) {
				if (action == DnDConstants.ACTION_MOVE) {
					log.debug("Destination cannot be same as source for move operation.");
					return DnDConstants.ACTION_NONE;
				} else {
					Object destObj = destination.getLastPathComponent();
					if (destObj instanceof File && ((File) destObj).isDirectory()) {
						return DnDConstants.ACTION_NONE;
					}
				}
			}
			
			Object dropperValue = dropper[i].getLastPathComponent();
			Object dest = destination.getLastPathComponent();
			
			// The first dropped path whose last component is a File decides the result; later
			// paths are not examined. If none is a File, the action is allowed.
			if (dropperValue instanceof File) {
				if (canDropFile((File) dropperValue, dest, action,
						(dropper.length > 1))) {
					return action;
				} else {
					return DnDConstants.ACTION_NONE;
				}
			}
			
		}
		
		return action;
	}


	/**
	 * Check if you can drop a file.
	 * 
	 * @param file drop origin file
	 * @param dest drop destination
	 * @param action DnD action
	 * @param multiple multiple drop
	 * @return True if the action can be performed.
	 */
	private boolean canDropFile(File file, Object dest, int action,
			boolean multiple) {
		if (log.isDebugEnabled())
			log.debug("Can drop : " + file + " dest: " + dest + " action: " + action);

		if (dest instanceof File) {
			File realFolder = (File) dest;
			// A file target stands for the folder that contains it.
			if (((File) dest).isFile()) {
				realFolder = ((File) dest).getParentFile();
			}

			if (log.isDebugEnabled())
				log.debug("Drop file: " + file.getAbsoluteFile() + " in real folder: "
						+ realFolder);

			// Refuses to put a folder inside its own subtree.
			if (FileSystemUtil.isAncestor(file.getAbsoluteFile(), realFolder)) {
				log.debug("Cannot copy a directory in a child of the directory.");
				return false;
			}

			// At the same location: refused when several files are dropped. A single file there
			// may be copied but not moved.
			if (new File(realFolder, file.getName()).equals(file)) {
				if (multiple) {
					log.debug("Cannot copy a file over the same file.");
					return false;
				} else {
					if (action == DnDConstants.ACTION_MOVE) {
						return false;
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Check if the transferred files can be dropped.
	 * @param action  The drop action
	 * @param objects List of transferred files
	 * @param destination The destination
	 * @param asChild drop as child or after/before
	 * @return The drop action
	 */
	public int canDropFiles(int action, List<File> objects, TreePath destination, boolean asChild) {
		int answ = DnDConstants.ACTION_NONE;
		if (objects != null && objects.size() > 0) {
			for (Iterator<File> iterator = objects.iterator(); iterator.hasNext();) {
				Object object = iterator.next();
				if (object instanceof File) {
      		// With a destination, one droppable file is enough to allow a copy. Without one, a
      		// file with a registered archive extension allows a link.
      		if (destination != null && destination.getLastPathComponent() != null) {
        		  if (canDropFile((File) object, destination.getLastPathComponent(), action, true)) {
          			  answ = DnDConstants.ACTION_COPY;
    					  break;
        		  }
          } else {
        	  String ext = URLUtil.getExtension(((File)object).getName());
        	  if (ArchiveDescriptors.findByExtension(ext) != null) {
            		  answ = DnDConstants.ACTION_LINK;
            		  break;
            	  }
          }
			  }
			}
		}
		return answ;
	}


	public int canDropUrls(int action, List<String> objects, TreePath destination, boolean asChild) {
		int dropAction = DnDConstants.ACTION_NONE;
		if (!objects.isEmpty()) {
			 List<File> droppedFiles = new ArrayList<File>();
			 List<URL> urlList = URLUtil.getURLListFromStringList(objects);
			for (int i = 0; i < urlList.size(); i++) {
				File file = URLUtil.getCanonicalFileFromFileUrl(urlList.get(i));
				if (file != null) {
					droppedFiles.add(file);
				}
			}
		
			if (droppedFiles.size() > 0) {
				int canDrop = canDropFiles(action, droppedFiles, destination, false);
				if (canDrop != DnDConstants.ACTION_NONE) {
					// Both copy and link are offered when any file can be dropped.
					dropAction = DnDConstants.ACTION_COPY | DnDConstants.ACTION_LINK;
				}
			}
		}
		return dropAction;
	}


	/**
	 * Copy the dropped nodes.
	 * @param destination  destination of the drop
	 * @param nodes list of dropped nodes
	 * @param asChild drop as child or after/before
	 * @throws IllegalStateException
	 */
	public void copyDroppedNodes(final TreePath destination, final Object[] nodes, final boolean asChild) throws IllegalStateException {
		dropNodes(destination, nodes, asChild, false);
	}


	/**
	 * Move the dropped nodes inside a zip arhive.
	 * 
	 * @param destination  destination of the drop
	 * @param nodes list of dropped nodes
	 * @param asChild drop as child or after/before
	 * @throws IllegalStateException
	 */
	public void moveDroppedNodes(final TreePath destination, final Object[] nodes, final boolean asChild) throws IllegalStateException{
		dropNodes(destination, nodes, asChild, true);
	}
	
	/**
	 * Transfer a file between archives.
	 * 
	 * @param file file to trasfer
	 * @param destFile destination file
	 * @param moveAction <code>true</code> move, <code>false</code> copy
	 * @return the file in the destination folder
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private File transferFile(File file, File destFile, boolean moveAction) throws FileNotFoundException, IOException {
		// The expected path in the destination folder is returned even when pasteFiles reports
		// failure.
		TFile renamedFile = new TFile(destFile, file.getName());
		if (zipBrowser.getArchiveBrowserTree().pasteFiles(new File[] {file}, new TFile(destFile))) {
			if (moveAction) {
				if (file instanceof TFile) {
					zipBrowser.getArchiveBrowserTree().removeFiles(new TFile[] {(TFile) file}, false);
				} else {
					file.delete();
				}
			}
		}
		return renamedFile;
	}
	
	/**
	 * Drops the nodes.
	 * 
	 * @param destination The destination.
	 * @param nodes List of dropped nodes.
	 * @param asChild Drop as child of after/before.
	 * @param moveAction Move files.
	 */
	private void dropNodes(final TreePath destination, final Object[] nodes, final boolean asChild, final boolean moveAction) {
		if (nodes == null || nodes.length == 0) {
			log.debug("Invalid dropped nodes.");
			return;
		}
		
		List<File> selectedDroppedFiles = new ArrayList<File>();
		// The destination must not be null here; canDrop checks it, this method does not.
		Object destObject = destination.getLastPathComponent();
		
		if (destObject instanceof File) {
			File dest = (File) destObject;
			if (dest.isFile()) {
				dest = dest.getParentFile();
			}
			
			File destFile = dest;
			for (int i = 0; i < nodes.length; i++) {
				if (nodes[i] instanceof File) {
					File file = (File) nodes[i];
					if (log.isDebugEnabled())
						log.debug("Drop: " + nodes[i] + " in: " + destFile);
					selectedDroppedFiles.add(file);
				}
			}
			
			// For a move, nested selections are condensed so a child is not moved apart from its
			// parent.
			if (moveAction && !selectedDroppedFiles.isEmpty()) {
				selectedDroppedFiles = condenseDroppedFiles(selectedDroppedFiles);
			} 
			
			if (selectedDroppedFiles != null && !selectedDroppedFiles.isEmpty()) {
				// The expansion state is saved before the transfers and restored after the
				// destination is expanded.
				TreeExpansionState state = zipBrowser.getArchiveBrowserTree().getRootState();
				List droppedNewFiles = new ArrayList();
				for (Iterator iterator = selectedDroppedFiles.iterator(); iterator.hasNext();) {
					File srcFile = (File) iterator.next();
					try {
						File droppedFile = transferFile(srcFile, destFile, moveAction);
						droppedNewFiles.add(droppedFile);
					} catch (IOException e) {
						if (log.isDebugEnabled()) {
							log.debug(e, e);
						}
						Application.getInstance().showErrorMessage(messages.getString("Unable_to_perform_copy_move") + "\n\n" + e.getMessage());
					}
				}
				zipBrowser.getArchiveBrowserTree().refreshNode(destFile);
				zipBrowser.getArchiveBrowserTree().setRootState(state);
				
				zipBrowser.getArchiveBrowserTree().selectFiles((File[]) droppedNewFiles.toArray(new File[0]));
			}
		}
	}

	/**
	 * Remove from the list any parent file.
	 * @param selectedDroppedFiles the list of dropped files
	 * @return the list of files without any parent
	 */
	protected abstract List condenseDroppedFiles(List selectedDroppedFiles);

	// Called when move action is completed.
	protected abstract void onMoveCompleted();

	/**
	 * Get the drop data.
	 * 
	 * @return the dropped object
	 */
	protected abstract Object getDropData();
	
	public void handleDrop() {
		File[] childFiles = zipBrowser.getArchiveBrowserTree().getSelectedFiles(false);
		// A drop is handled only when exactly one child file is present.
		if (childFiles.length != 1) {
			return;
		}
		
		Object dropData = getDropData();
		TreeNodeInfo selectionToRestore = zipBrowser.getArchiveBrowserTree().getSelectionInfo();
		if (dropData instanceof TreePathTransferable) {
			TreePathTransferable transfer = (TreePathTransferable) dropData;
			TreePath[] dropper = transfer.getPaths();
			int action = transfer.isCopy() ? DnDConstants.ACTION_COPY : DnDConstants.ACTION_MOVE;
			// The current selection serves as the drop target.
			int dropAction = canDrop(selectionToRestore.path, dropper, action, DnDConstants.ACTION_COPY_OR_MOVE, true);

			if (dropAction == action) {
				Object[] data = new Object[dropper.length];
				for (int i = 0; i < data.length; i++) {
					data[i] = dropper[i].getLastPathComponent();
				}
				dropNodes(selectionToRestore.path, data, selectionToRestore.asChild, !transfer.isCopy());
				if (!transfer.isCopy()) {
					onMoveCompleted();
				}
			}
		} else {
			if (dropData instanceof List) {
				int action = DnDConstants.ACTION_COPY;
				List<File> fileList = (List) dropData;
				int dropAction = canDropFiles(action, fileList, selectionToRestore.path, true);
				if(dropAction != DnDConstants.ACTION_NONE){
					Object[] objects = fileList.toArray();
					copyDroppedNodes(selectionToRestore.path, objects, selectionToRestore.asChild);
				}
			}
		}
	}
}
