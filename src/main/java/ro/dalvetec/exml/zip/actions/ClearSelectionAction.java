package ro.dalvetec.exml.zip.actions;

import ro.dalvetec.exml.zip.ArchiveBrowser;

/**
 * Clears the selection in the archive browser.
 *
 */
public class ClearSelectionAction extends ArchiveAction {


	/**
	 * @param archiveBrowser
	 */
	public ClearSelectionAction(ArchiveBrowser archiveBrowser) {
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
		this.archiveBrowser.getArchiveBrowserTree().collapseAll();
	}
}
