package ro.dalvetec.exml.zip.actions;

import net.java.truevfs.access.TFile;

import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.zip.ArchiveBrowser;
import ro.dalvetec.ui.tree.state.TreeExpansionState;

/**
 * Create a new folder in current archive browser.  
 *
 */
public abstract class NewFolderAction extends ArchiveAction {

    /**
     * Constructor.
     * @param archiveBrowser the archive browser.
     */
    public NewFolderAction(ArchiveBrowser archiveBrowser) {
        super(archiveBrowser);
    }

    /* (non-Javadoc)
     * @see ArchiveAction#isEnabled()
     */
    @Override
    public boolean isEnabled() {
        TFile[] selection = this.archiveBrowser.getArchiveBrowserTree().getSelectedFiles(false);
        // Enabled only when exactly one directory is selected.
        return selection != null && selection.length == 1 && selection[0].isDirectory();
    }

	/**
	 * Get the new folder name.
	 * 
	 * @return The new folder name. Null if operation is canceled.
	 */
	protected abstract String getNewName();

    /* (non-Javadoc)
     * @see ArchiveAction#perform()
     */
    @Override
    public void perform() {
    	// Get the new folder name.
    	String folderName = getNewName();
    	// Null means the user cancelled. An empty name is also ignored, without a message.
    	if(folderName != null && folderName.length() > 0){
    		TFile root = this.archiveBrowser.getArchiveBrowserTree().getCurrentArchive();
    		// The new name is resolved against getCurrentArchive(), not against the directory
    		// checked in isEnabled.
    		TFile newName = new TFile(root, folderName);
    		// If a file or folder with that name already exists, an error is shown and nothing
    		// else happens.
    		if(newName.exists()){
    			// Warn the user that there is a file or folder with the specified name.
    			Application.getInstance().showErrorMessage(getString("Resource_already_exists"));
    		} else {
    			// Get the nodeState for the root.
    			TreeExpansionState treeExpansionState = this.archiveBrowser.getArchiveBrowserTree().getNodeState(root);
    			if(this.archiveBrowser.getArchiveBrowserTree().mkdirs(newName)){
    				// Set the root state.
    				this.archiveBrowser.getArchiveBrowserTree().setRootState(treeExpansionState);
    				this.archiveBrowser.getArchiveBrowserTree().selectFiles(newName);
				}
    		}
    	}
    }

}
