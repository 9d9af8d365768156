/*
 * Puts the selected archive entries in the clipboard as a copy; enabled when something is selected
 * and the archive root is not among the selection.
 */
package ro.dalvetec.exml.zip.actions;

import java.util.Arrays;

import net.java.truevfs.access.TFile;

import ro.dalvetec.exml.zip.ArchiveBrowser;

/**
 * 
 * Copy action: puts the selected entries in the clipboard.
 *
 */
public class CopyAction extends ArchiveAction {

	
	/**
	 * Constructor.
	 * 
	 * @param archiveBrowser The archive browser.
	 */
	public CopyAction(ArchiveBrowser archiveBrowser) {
		super(archiveBrowser);
	}
	

	/* (non-Javadoc)
	 * @see ArchiveAction#isEnabled()
	 */
	@Override
	public boolean isEnabled(){
		boolean isEnabled = false;
		// Without a browser or tree the action stays disabled instead of throwing.
		if((this.archiveBrowser != null ) && (this.archiveBrowser.getArchiveBrowserTree() != null)){
			TFile[] selectedFiles = this.archiveBrowser.getArchiveBrowserTree().getSelectedFiles(false);
			// A null or empty selection leaves the action disabled.
			if(selectedFiles != null && selectedFiles.length > 0){
				// contains() compares with equals, so the root anywhere in a multi-selection
				// disables the action.
				TFile root = (TFile)this.archiveBrowser.getArchiveBrowserTree().getRootModel();
				// The root is selected - no need to copy.
				isEnabled = !Arrays.asList(selectedFiles).contains(root);
			}
		}
		
		return isEnabled;
	}

	/* (non-Javadoc)
	 * @see ArchiveAction#perform()
	 */
    @Override
    public void perform() {
    	// perform repeats the null guards and does not rely on isEnabled having been checked.
    	if(this.archiveBrowser != null && this.archiveBrowser.getArchiveBrowserTree() != null){
    		// true marks a copy; CutAction passes false for a move.
    		this.archiveBrowser.getArchiveBrowserTree().putInClipboard(true);
    	}
	}
}
