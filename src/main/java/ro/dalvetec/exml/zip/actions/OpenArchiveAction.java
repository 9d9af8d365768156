/*
 * Opens the archive shown in the browser as a document. isEnabled requires a root model in the
 * browser tree, and perform passes the archive root URL, after URLUtil.correct, to DocumentOpener.
 */
package ro.dalvetec.exml.zip.actions;

import java.net.MalformedURLException;
import java.net.URL;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.DocumentOpener;
import ro.dalvetec.exml.zip.ArchiveBrowser;

/**
 * Open the archive in current archive browser.  
 *
 */
public class OpenArchiveAction extends ArchiveAction {


	/**
	 * @param archiveBrowser
	 */
	public OpenArchiveAction(ArchiveBrowser archiveBrowser) {
		super(archiveBrowser);
	}


	/* (non-Javadoc)
	 * @see ArchiveAction#isEnabled()
	 */
	@Override
	public boolean isEnabled() {
		return this.archiveBrowser.getArchiveBrowserTree().getRootModel() != null;
	}


	/* (non-Javadoc)
	 * @see ArchiveAction#perform()
	 */
	@Override
	public void perform() {
		// Open the archive.
		URL archiveURL = this.archiveBrowser.getArchiveRootURL();
		// A null root URL makes perform do nothing, with no message to the user.
		if(archiveURL != null){
			try {
				DocumentOpener.open(URLUtil.correct(archiveURL), true);
			} catch (MalformedURLException e) {
				// A malformed corrected URL is shown in the application error dialog rather than
				// thrown.
				Application.getInstance().showErrorMessage(e);
			}
		} 
	}
}
