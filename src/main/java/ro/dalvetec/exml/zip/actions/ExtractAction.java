package ro.dalvetec.exml.zip.actions;

import java.io.File;

import net.java.truevfs.access.TFile;

import ro.dalvetec.exml.zip.ArchiveBrowser;
import ro.dalvetec.exml.zip.ArchiveFileManager;
import ro.dalvetec.exml.zip.ZipTreeController;
import ro.dalvetec.ui.ProgressListener;

/**
 * Extracts the selected archive entries to a location specified by the user.  
 *
 */
public abstract class ExtractAction extends ArchiveAction {


	/**
	 * Constructor.
	 * @param archiveBrowser the archive browser.
	 */
	public ExtractAction(ArchiveBrowser archiveBrowser) {
		super(archiveBrowser);
	}

	/* (non-Javadoc)
	 * @see ArchiveAction#isEnabled()
	 */
	@Override
	public boolean isEnabled() {
		ZipTreeController archiveBrowserTree = archiveBrowser.getArchiveBrowserTree();  
		TFile[] selectedFiles = archiveBrowserTree.getSelectedFiles(false);
		// Any non-empty selection enables extraction; a null or empty array from
		// getSelectedFiles(false) disables it.
		return selectedFiles != null && selectedFiles.length > 0;	    
	}

	/* (non-Javadoc)
	 * @see ArchiveAction#perform()
	 */
	@Override
	public void perform()  {

		ZipTreeController archiveBrowserTree = archiveBrowser.getArchiveBrowserTree();

		//Get selected files on tree
		TFile[] fileArray = archiveBrowserTree.getSelectedFiles(true);

		//If some files are selected
		if (fileArray != null && fileArray.length > 0) {

			//Gets the destination location for the extracted entries
			File destinationLocation = this.getDestinationDir();

			// A null destination ends the action without extracting anything and without a
			// message.
			if (destinationLocation != null){
				// if whole zip file is selected, set the selected files directly to the content in the zip file it-self
				if (fileArray.length == 1 && archiveBrowserTree.getRootModel().equals(fileArray[0]))
					fileArray = fileArray[0].listFiles();

				// When the archive root is the only selection, its children replace it, so the
				// root itself is not extracted as a top-level folder. listFiles() can return null,
				// and then nothing is extracted.
				if (fileArray != null) {
					ArchiveFileManager.extractFromArchive(
							fileArray,
							destinationLocation,
							getProgressListener());
				}
			}
		}
	}


  protected abstract ProgressListener getProgressListener();

  protected abstract File getDestinationDir();
}
