package ro.dalvetec.exml.zip.actions;

import java.io.File;

import net.java.truevfs.access.TFile;

import ro.dalvetec.exml.zip.ArchiveBrowser;
import ro.dalvetec.exml.zip.ZipTreeController;

/**
 * Import files in current archive browser.   
 *
 */
public abstract class ImportFilesAction extends ArchiveAction {

    /**
     * Constructor.
     * @param archiveBrowser the archive browser.
     */
    public ImportFilesAction(ArchiveBrowser archiveBrowser) {
        super(archiveBrowser);
    }

    /* (non-Javadoc)
     * @see ArchiveAction#isEnabled()
     */
    @Override
    public boolean isEnabled() {
        boolean enabled = false;
        TFile[] selection = this.archiveBrowser.getArchiveBrowserTree().getSelectedFiles(false);
        if(selection != null && selection.length == 1){
        	// Enabled only when exactly one directory is selected.
        	enabled = selection[0].isDirectory();
        }
        return enabled;
    }

	/* (non-Javadoc)
	 * @see ArchiveAction#perform()
	 */
	@Override
	public void perform() {
		// Get the source files.
		File[] sourceFile = getSourceFiles();
		// A null or empty source array, as after a cancelled chooser, imports nothing.
		if(sourceFile != null && sourceFile.length > 0){
			// Process all source files.
			pasteFiles(sourceFile);
		}
	}
    
	/**
	 * Get the source files.
	 * 
	 * @return Source files.
	 */
	protected abstract File[] getSourceFiles();

	/**
	 * Paste the specified files to current selected folder.
	 * 
	 * @param sourceFile	The source files.
	 */
	public void pasteFiles(File[] sourceFile) {
		// pasteFiles is public and does its own null check instead of relying on perform.
		if(sourceFile != null){
			ZipTreeController archiveBrowserTree = this.archiveBrowser.getArchiveBrowserTree();
			TFile[] selFiles = archiveBrowserTree.getSelectedFiles(false);
			// Without a selection nothing is moved. With several selected nodes, only the first
			// one is the target.
			if(selFiles != null && selFiles.length > 0){
				TFile destFile = new TFile(selFiles[0]);
				// Paste the selected files
				archiveBrowserTree.pasteFiles(sourceFile, destFile);
			}
		}
	}
}
