/*
 * Refreshes the browser tree; enabled whenever any entry is selected.
 */
package ro.dalvetec.exml.zip.actions;

import net.java.truevfs.access.TFile;

import ro.dalvetec.exml.zip.ArchiveBrowser;
import ro.dalvetec.exml.zip.ZipTreeController;

/**
 * Refresh action: refreshes the selected archives.
 *
 */
public class RefreshAction extends ArchiveAction {


	/**
	 * Constructor.
	 * @param archiveBrowser the archive browser.
	 */
    public RefreshAction(ArchiveBrowser archiveBrowser) {
        super(archiveBrowser);
    }
    
    /* (non-Javadoc)
     * @see ArchiveAction#isEnabled()
     */
    @Override
    public boolean isEnabled() {
    	// Expects the browser to have a tree; a missing one throws NullPointerException here.
    	ZipTreeController archiveTree = archiveBrowser.getArchiveBrowserTree();
        TFile[] selection = archiveTree.getSelectedFiles(false);
        // Any non-empty selection enables the action; a null or empty array disables it.
        return selection != null && selection.length > 0;
    }

    /* (non-Javadoc)
     * @see ArchiveAction#perform()
     */
	@Override
	public void perform() {
		// refresh takes no selection; the selection only decides whether the action is enabled.
		this.archiveBrowser.getArchiveBrowserTree().refresh();
	}
}
