package ro.dalvetec.exml.zip.actions;

import net.java.truevfs.access.TFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.zip.ArchiveBrowser;
import ro.dalvetec.exml.zip.ArchiveException;
import ro.dalvetec.exml.zip.ZipTreeController;

/**
 * Renames the selected entry in current archive browser.  
 *
 */
public abstract class RenameAction extends ArchiveAction {

	private static final Logger logger = LoggerFactory.getLogger(RenameAction.class.getName());
	
	
    /**
     * Constructor.
     * @param archiveBrowser the archive browser.
     */
    public RenameAction(ArchiveBrowser archiveBrowser) {
        super(archiveBrowser);
    }

    /* (non-Javadoc)
     * @see ArchiveAction#isEnabled()
     */
	@Override
	public boolean isEnabled(){
		boolean isEnabled = false;
		// Just one file should be selected (not root) for renaming.
		TFile root = (TFile)this.archiveBrowser.getArchiveBrowserTree().getRootModel();
		TFile[] selection = this.archiveBrowser.getArchiveBrowserTree().getSelectedFiles(false);
		if(selection != null && selection.length == 1){
			// Exactly one selected entry that is not the root, compared with equals, enables
			// renaming.
			isEnabled = !selection[0].equals(root);
		}
		return isEnabled;
	}

	/**
	 * Compute the new name based on current name.
	 * @param name	Current name.
	 * @return	The new name. Null if operation is canceled.
	 */
	protected abstract String computeNewName(String name);

    /* (non-Javadoc)
     * @see ArchiveAction#perform()
     */
    @Override
    public void perform() {
		// The current name comes from getCurrentArchive(), while the renamed path is built from
		// the first selected node.
		TFile file = this.archiveBrowser.getArchiveBrowserTree().getCurrentArchive();
		// Get the new name.
		if(file != null){
			String newName = computeNewName(file.getName());
			// Null means cancelled and ends silently. An empty name gets an error message.
			if(newName != null){
				if(newName.length() > 0){
					ZipTreeController archiveBrowserTree = this.archiveBrowser.getArchiveBrowserTree();
					TFile[] selFiles = archiveBrowserTree.getSelectedFiles(false);
					// Build the source and destination
					TFile sourceFile = new TFile(selFiles[0]);
					// The new name is in the same parent folder as the selected entry.
					TFile destFile = new TFile(sourceFile.getParentFile(), newName);
					// If an entry with the new name exists, an error is shown and nothing is
					// renamed.
					if (destFile.exists()) {
						// Warn the user that there is a file or folder with the name.
						Application.getInstance().showErrorMessage(getString("Resource_already_exists")+ ".");
					} else {
						try {
							// A false result shows "Operation_failed". An ArchiveException is
							// written to the debug log only.
							boolean success = archiveBrowserTree.renameEntry(sourceFile, destFile);
							if(!success){
								Application.getInstance().showErrorMessage(getString("Operation_failed"));
							}
						} catch (ArchiveException ex) {
							if (logger.isDebugEnabled()) {
								logger.debug(ex, ex);
							}
						}
					}
				} else {
					Application.getInstance().showErrorMessage(getString("Empty_name_not_allowed"));
				}
			}
		}
	}


}
