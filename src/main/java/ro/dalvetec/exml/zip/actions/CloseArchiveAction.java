/*
 * Closes the archive the browser tree has open; enabled while the tree has a root model.
 */
package ro.dalvetec.exml.zip.actions;

import ro.dalvetec.exml.zip.ArchiveBrowser;

/**
 * Closes the archive open in the archive browser.
 *
 */
public class CloseArchiveAction extends ArchiveAction {


	/**
	 * @param archiveBrowser
	 */
	public CloseArchiveAction(ArchiveBrowser archiveBrowser) {
		super(archiveBrowser);
	}


	/* (non-Javadoc)
	 * @see ArchiveAction#isEnabled()
	 */
	@Override
	public boolean isEnabled() {
		// Enabled only while the tree has a root model; with no root there is nothing to act on.
		return this.archiveBrowser.getArchiveBrowserTree().getRootModel() != null;
	}


	/* (non-Javadoc)
	 * @see ArchiveAction#perform()
	 */
	@Override
	public void perform() {
		// Expects a browser with a tree; neither is checked for null here.
		this.archiveBrowser.getArchiveBrowserTree().closeArchive();
	}
}
