/*
 * Loads an archive file into the image preview panel. It is enabled for exactly one selected
 * regular file with an image name; perform takes the tree's current archive, turns it into a URL
 * through the archive utility, corrects that URL with URLUtil and hands it to the preview panel's
 * single instance.
 */
package ro.dalvetec.exml.zip.actions;

import java.net.URL;

import net.java.truevfs.access.TFile;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.editor.EditorFileTypes;
import ro.dalvetec.exml.editor.imagepreview.SyncImagePreviewPanel;
import ro.dalvetec.exml.zip.ArchiveBrowser;
import ro.dalvetec.exml.zip.ArchiveUtilHolder;
import ro.dalvetec.ui.application.MessageOptionPane;

/**
 * Opens the selected archive entry.
 * 
 *
 */
public class OpenInImagePreviewAction extends ArchiveAction {

	    /**
	     * Constructor.
	     * @param archiveBrowser the archive browser.
	     */
	    public OpenInImagePreviewAction(ArchiveBrowser archiveBrowser) {
	        super(archiveBrowser);
	    }

	    /* (non-Javadoc)
	     * @see ArchiveAction#isEnabled()
	     */
	    @Override
	    public boolean isEnabled() {
	        // The browser and its tree are used without null checks, so both must exist.
	        TFile[] selection = this.archiveBrowser.getArchiveBrowserTree().getSelectedFiles(false);
			// Enabled only for one selected regular file whose name passes either of the two image
			// checks.
			return selection != null 
					&& selection.length == 1
	                && selection[0].isFile()
	                && (EditorFileTypes.isImageFile(selection[0].getName()) 
	                		|| EditorFileTypes.isSupportedImageFile(selection[0].getName()));
	    }

	    /* (non-Javadoc)
	     * @see ArchiveAction#perform()
	     */
	    @Override
	    public void perform() {
	    	// With no current archive nothing happens.
	    	TFile archiveFile = this.archiveBrowser.getArchiveBrowserTree().getCurrentArchive();
	    	if (archiveFile != null){
	    		// Any exception from URL conversion, URL correction or image loading ends in a
	    		// simple message with the exception text and does not propagate.
	    		try {
					// The archive utility turns the archive file into the URL the preview panel
					// will load.
					URL archiveFileURL = ArchiveUtilHolder.getArchiveUtil().archiveFileToURL(archiveFile);
					// The corrected URL replaces the first one, and only it is loaded.
					archiveFileURL = URLUtil.correct(archiveFileURL);
					SyncImagePreviewPanel
							.getInstance().loadImage(archiveFileURL);
				} catch (Exception e) {
					MessageOptionPane.showSimpleMessage(
							getString("Cant_open_the_specified_file")
									+ " : " + e.getMessage(), 0);
				}
	    	}
	    }
}
