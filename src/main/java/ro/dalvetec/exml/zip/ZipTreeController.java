package ro.dalvetec.exml.zip;

import java.io.File;
import java.io.IOException;

import net.java.truevfs.access.TFile;

import ro.dalvetec.ui.selection.info.TreeNodeInfo;
import ro.dalvetec.ui.tree.state.TreeExpansionState;

/**
 * The methods specific to zip tree.
 * 
 */
public interface ZipTreeController {

	/**
	 * Opens the archive in the tree.
	 * @param file The archive to open.
	 * @return <code>true</code> if the archive was opened.
	 */
  public abstract boolean openArchive(File file);

  /**
   * Get the root of the tree model.
   * @return The root of the tree model.
   */
  public abstract Object getRootModel();

  /**
   * Gets the selection info.
   * @return the selection info of the tree.
   */
  public abstract TreeNodeInfo getSelectionInfo();

  /**
   * Gets the selected files.
   * @param topOnly <code>true</code> to use only the top selected paths.
   * @return the selected files.
   */
  public abstract TFile[] getSelectedFiles(boolean topOnly);

  /**
   * Creates the file inside the archive.
   */
  public abstract boolean createNewFile(File file) throws IOException;

  /**
   * Removes the files from the archive.
   * @param files the files to remove.
   * @param goToRow <code>true</code> to select the row where the first removed file was.
   */
  public abstract void removeFiles(TFile[] files, boolean goToRow);

  /**
   * Rename (move) the entry.
   * 
   * @param source The entry to rename.
   * @param dest The new location of the entry.
   * 
   * @return <code>true</code> if entry was renamed, <code>false</code> otherwise.
	 * 
	 * @throws ArchiveException An archive exception.
   */
	public abstract boolean renameEntry(File source, File dest) throws ArchiveException;

	/**
   * Creates the folder inside the archive.
   * 
   * @param file The folder.
   * 
   * @return <code>true</code> if the folder was created,
   * <code>false</code> otherwise.
   */
  public abstract boolean mkdirs(File file);

  /**
   * Get the current archive.
   * 
   * @return The current archive.
   */
  public abstract TFile getCurrentArchive();

	/**
	 * Pastes (copies) the files into the target directory.
	 * 
	 * @param files The files that will be pasted.
	 * @param targetDirectory The target directory.
	 * 
	 * @return <code>true</code> if the files were pasted successfully,
	 * <code>false</code> otherwise.
	 */
	public abstract boolean pasteFiles(File[] files, TFile targetDirectory);

	/**
	 * Refresh the tree.
	 */
	public abstract void refresh();

	/**
	 * Refresh the node.
	 *
	 * @param node node to refresh
	 */
	public abstract void refreshNode(File node);
	
  /**
   * Closes the archive open in the tree.
	 *
   */
  public abstract void closeArchive();

	/**
	 * Puts the top selected paths in the clipboard.
	 * 
	 * @param copy true to copy them, false to cut them
	 */
	public abstract void putInClipboard(boolean copy);

    /**
	 * Get the expansion state of a node, return null if node is not part of the
	 * tree.
	 * 
	 * @param node file representing tree node.
	 * @return null if node is not part of the tree, otherwise a valid TreeExpansionState instance
	 */
	public abstract TreeExpansionState getNodeState(File node);

    /**
     * Get the state of the root node.
     * @return a valid TreeExpansionState instance
     */
    public abstract TreeExpansionState getRootState();

    /**
     * Set the state of the root node.
     * 
     * @param expansionState The expansion state.
     */
    public abstract void setRootState(TreeExpansionState expansionState);

    /**
     * Selects files in the tree.
     * 
     * @param files Files to select.
     */
    public abstract void selectFiles(File ... files);
    
    /**
     * Restore the state of the tree.
     * 
     * @param rootFile The root file.
     * @param state The expansion state.
     * @param expandedFiles Files to restore.
     */
    public abstract void restoreState(File rootFile, TreeExpansionState state, File ... expandedFiles);
}
