package ro.dalvetec.exml.zip.actions;

import java.net.MalformedURLException;

import net.java.truevfs.access.TFile;

import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.zip.ArchiveBrowser;
import ro.dalvetec.exml.zip.ArchiveUtilHolder;

/**
 * Creates and open the URL of an archive entry.  
 *
 */
public abstract class OpenEntryUrlAction extends ArchiveAction {


	/**
	 * Constructor.
	 * @param archiveBrowser the archive browser.
	 */
	public OpenEntryUrlAction(ArchiveBrowser archiveBrowser) {
		super(archiveBrowser);
	}

	/* (non-Javadoc)
	 * @see ArchiveAction#isEnabled()
	 */
	@Override
	public boolean isEnabled() {
		TFile[] selection = archiveBrowser.getArchiveBrowserTree().getSelectedFiles(false);
		// Only a single regular file enables the action; folders and multi-selections disable it.
		return selection != null && selection.length == 1 && selection[0].isFile();
	}

	/**
	 * Opens the URL.
	 * @param urlString
	 */
	protected abstract void openUrl(String urlString);

	/* (non-Javadoc)
	 * @see ArchiveAction#perform()
	 */
	@Override
	public void perform() {
		// With no current archive nothing is opened. A MalformedURLException while building the
		// URL is shown to the user as an error.
		TFile archiveFile = this.archiveBrowser.getArchiveBrowserTree().getCurrentArchive();
		if (archiveFile != null){
			try {
				openUrl(ArchiveUtilHolder.getArchiveUtil().archiveFileToURL(archiveFile).toString());
			} catch (MalformedURLException e) {
				Application.getInstance().showErrorMessage("An error occurred while determining the URL for the archive entry: " + e.getMessage());
			}
		}
	}
}
