/*
 * Pastes into the archive browser when exactly one entry is selected, delegating the paste itself
 * to ArchiveBrowser.paste.
 */
package ro.dalvetec.exml.zip.actions;

import net.java.truevfs.access.TFile;

import ro.dalvetec.exml.zip.ArchiveBrowser;

/**
 * Paste action.
 * 
 *
 */
public class PasteAction extends ArchiveAction {

	/**
	 * Constructor.
	 * 
	 * @param archiveBrowser The archive browser.
	 */
	public PasteAction(ArchiveBrowser archiveBrowser) {
		super(archiveBrowser);
	}

	/**
	 * @see ArchiveAction#isEnabled()
	 */
	@Override
	public boolean isEnabled() {
		boolean isEnabled = false;
		// A missing browser or tree disables the action instead of throwing.
		if ((this.archiveBrowser != null) && (this.archiveBrowser.getArchiveBrowserTree() != null)) {
			TFile[] selectedFiles = this.archiveBrowser.getArchiveBrowserTree().getSelectedFiles(false);
			// A null selection counts as zero, so null, empty and multiple selections all disable
			// it.
			isEnabled = (selectedFiles == null ? 0 : selectedFiles.length) == 1;
		}
		return isEnabled;
	}

	/**
	 * @see ArchiveAction#perform()
	 */
	@Override
	public void perform() {
		// Delegate
		this.archiveBrowser.paste();
	}

}
