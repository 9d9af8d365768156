package ro.dalvetec.exml.zip.actions;

import net.java.truevfs.access.TFile;

import ro.dalvetec.exml.zip.ArchiveBrowser;

/**
 * Archive action that requires a single file or folder selection.
 * 
 *
 */
public abstract class SingleSelectionAction extends ArchiveAction {

	/**
	 * Constructor.
	 * @param archiveBrowser the archive browser.
	 */
	public SingleSelectionAction(ArchiveBrowser archiveBrowser) {
		super(archiveBrowser);
	}

	/* (non-Javadoc)
	 * @see ArchiveAction#isEnabled()
	 */
	@Override
	public boolean isEnabled() {
		boolean enabled = false;
		// This uses getSelectedFiles(true), unlike most other actions here, which check
		// getSelectedFiles(false). Exactly one entry, file or folder, enables it.
		TFile[] selFiles = this.archiveBrowser.getArchiveBrowserTree().getSelectedFiles(true);
		// A single file should be selected.
		enabled = selFiles != null && selFiles.length == 1;
		return enabled;
	}
}
