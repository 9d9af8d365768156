/*
 * Lets the user choose the two sides of a comparison by dragging files onto the owner panel. Every
 * drag event goes through dragEnter. It accepts a java file list of one or two entries, each a
 * directory or an existing archive file. It also accepts the drag when the list cannot be read, or
 * when it is null on macOS. On drop, the files go to the owner's left and right selectors, chosen
 * by how many files there are or by the table column under the pointer.
 */
package ro.dalvetec.diff.ui;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.PlatformDetector;
import ro.dalvetec.exml.zip.ArchiveUtilHolder;

/**
 * File Drop listener for diff.
 */
public class DiffFileDropListener implements DropTargetListener {
	
	private static final Logger logger = LoggerFactory.getLogger(DiffFileDropListener.class
			.getName());
	
	
	/**
	 * Supplies the left and right selectors that receive the files and the table used to pick a
	 * side for a single file.
	 */
	private final DirComparisonPanel owner;
	/**
	 * Last drag action set by dragEnter: ACTION_COPY when the list could not be checked,
	 * ACTION_NONE after a rejection, otherwise left as before; it starts at -1 before any drag.
	 */
	private int dropColumn = -1;
	
	
	/**
	 * Constructor.
	 * @param owner The panel that receives the dropped files.
	 */
	public DiffFileDropListener(DirComparisonPanel owner) {
		this.owner = owner;
	}
	
	@Override
	public synchronized void drop(DropTargetDropEvent dtde) {
		// The drop is accepted before the data is read, so a failed read below is only logged at
		// debug level and both selectors stay unchanged.
		dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
		Transferable t = dtde.getTransferable();
		Point location = dtde.getLocation();
		try {
			dropFiles((List<File>) t.getTransferData(DataFlavor.javaFileListFlavor), location);
		} catch (UnsupportedFlavorException e) {
			if (DiffFileDropListener.logger.isDebugEnabled()) {
				DiffFileDropListener.logger.debug(e.toString(), e);
			}
		} catch (IOException e) {
			if (DiffFileDropListener.logger.isDebugEnabled()) {
				DiffFileDropListener.logger.debug(e.toString(), e);
			}
		} 
	}

	/**
	 * With two or more files, the first two fill left and right and the rest are ignored. With one
	 * file, its column is compared with half the column count: with 4 columns half is 2, so
	 * columns 0 to 2 go left and column 3 goes right, and an index of -1 also goes left.
	 */
	public void dropFiles(List<File> droppedFiles, Point location) {
		if (droppedFiles.size() >= 2) {
			owner.getLeftSelector().setFile(droppedFiles.get(0));
			owner.getRightSelector().setFile(droppedFiles.get(1));
		} else {
			if(owner.getTable().columnAtPoint(location) <= (owner.getTable().getColumnCount() / 2)) {
				owner.getLeftSelector().setFile(droppedFiles.get(0));
			} else if (owner.getTable().columnAtPoint(location) > (owner.getTable().getColumnCount() / 2)){
				owner.getRightSelector().setFile(droppedFiles.get(0));
			}
		}
	}
	
	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
		boolean acceptableDrag = false;
		if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			try {
				List<File> files = (List<File>) dtde
						.getTransferable()
						.getTransferData(DataFlavor.javaFileListFlavor);
				
				// On macOS a null list is still accepted, and the drop action is recorded as copy.
				if (files == null && PlatformDetector.isMacOS()) {
					acceptableDrag = true;
					dropColumn = DnDConstants.ACTION_COPY;
				}else if (files != null && files.size() < 2) {
					if (files.get(0).isDirectory() 
							|| isSupportedFile(files.get(0))) {
						acceptableDrag = true;
					}
				} else if (files != null && files.size() == 2) {
					if ((files.get(0).isDirectory() || isSupportedFile(files.get(0))) 
							&& (files.get(1).isDirectory() || isSupportedFile(files.get(1)))) {
						acceptableDrag = true;
					}
				}
			} catch (Exception e) {
				// Accept the drag when the transferred files cannot be read.
				acceptableDrag = true;
				dropColumn = DnDConstants.ACTION_COPY;
			}
		}
		if (!acceptableDrag) {
			dropColumn = DnDConstants.ACTION_NONE;
			dtde.rejectDrag();
			
		} else {
			dtde.acceptDrag(DnDConstants.ACTION_COPY);
		}
	}
	
	
	@Override
	public void dragOver(DropTargetDragEvent dtde) {
		// Runs the same check on every move, so the accept or reject feedback follows the current
		// data.
		dragEnter(dtde);
	}

	@Override
	public void dragExit(DropTargetEvent dte) {
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
		// A change of user action, such as a modifier key, is checked again in the same way as a
		// new drag.
		dragEnter(dtde);
	}

	/**
	 * Check supported Drop file.
	 * 
	 * @param file The file to check.
	 * @return true if it is supported file.
	 */
	protected boolean isSupportedFile(File file) {
		// Only an existing regular file with an extension the archive utility recognizes passes;
		// directories are accepted separately by dragEnter.
		return file != null && file.exists() && file.isFile() && ArchiveUtilHolder.getArchiveUtil().hasArchiveExtension(file);
	}

	public int getDropColumn() {
		return dropColumn;
	}
	

	
}
