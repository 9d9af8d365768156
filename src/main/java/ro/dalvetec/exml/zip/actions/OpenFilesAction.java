/*
 * Opens each plain file in the browser tree selection through the browser's file opener,
 * converting every archive entry to a URL first; folders in the selection are skipped. isEnabled
 * and perform both read getSelectedFiles(false), so the action is enabled exactly when perform
 * would open at least one file.
 */
package ro.dalvetec.exml.zip.actions;

import java.io.File;
import java.io.IOException;

import net.java.truevfs.access.TFile;

import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.zip.ArchiveBrowser;
import ro.dalvetec.exml.zip.ArchiveUtilHolder;

/**
 * Open selected files in current archive browser.
 * 
 *
 */
public class OpenFilesAction extends ArchiveAction {

	/**
	 * @param archiveBrowser
	 */
	public OpenFilesAction(ArchiveBrowser archiveBrowser) {
		super(archiveBrowser);
	}

	/* (non-Javadoc)
	 * @see ArchiveAction#isEnabled()
	 */
	@Override
	public boolean isEnabled(){
		boolean isEnabled = false;
		TFile[] selection = this.archiveBrowser.getArchiveBrowserTree().getSelectedFiles(false);
		if(selection != null){
			for(int i=0; i<selection.length; i++){
				// One file is enough to enable the action; an empty array or a selection holding
				// only folders leaves it disabled.
				if(((File)selection[i]).isFile()){
					isEnabled = true;
					break;
				}
			}
		}
		return isEnabled;
	}

	/* (non-Javadoc)
	 * @see ArchiveAction#perform()
	 */
	@Override
	public void perform() {
		TFile[] selection = archiveBrowser.getArchiveBrowserTree().getSelectedFiles(false);
		if(selection != null){
			// The try wraps the whole loop, so the first IOException stops the remaining files
			// from opening and shows a single error.
			try {
				for (int i=0; i<selection.length; i++){
					if((((File)selection[i]).isFile())){
						// Open the file.
						this.archiveBrowser.getFileOpener().open(
								ArchiveUtilHolder.getArchiveUtil().archiveFileToURL(selection[i]));
					}
				}
			}  catch (IOException e) {
				Application.getInstance().showErrorMessage(e);
			}
		}		
	}

}
