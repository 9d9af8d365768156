package ro.dalvetec.exml.zip.actions;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import net.java.truevfs.access.TFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.io.FileSystemUtil;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.editor.EditorTemplate;
import ro.dalvetec.exml.editor.template.TemplateContext;
import ro.dalvetec.exml.editor.xmleditor.transform.CancelledException;
import ro.dalvetec.exml.zip.ArchiveBrowser;
import ro.dalvetec.exml.zip.ArchiveUtilHolder;
import ro.dalvetec.io.TemporaryFilesFactory;
import ro.dalvetec.template.ArchiveTemplate;
import ro.dalvetec.template.EditorTemplateWithContent;
import ro.dalvetec.ui.tree.state.TreeExpansionState;

/**
 * Create a new file in current archive browser.  
 *
 */
public abstract class NewFileFromTemplateAction extends ArchiveAction {

	private static final Logger logger = LoggerFactory.getLogger(NewFileFromTemplateAction.class.getName());
	
	
    /**
     * Constructor.
     * @param archiveBrowser the archive browser.
     */
    public NewFileFromTemplateAction(ArchiveBrowser archiveBrowser) {
        super(archiveBrowser);
    }

    /* (non-Javadoc)
     * @see ArchiveAction#isEnabled()
     */
    @Override
    public boolean isEnabled() {
        TFile[] selection = this.archiveBrowser.getArchiveBrowserTree().getSelectedFiles(false);
        // Enabled only when exactly one directory is selected.
        return selection != null && selection.length == 1 && selection[0].isDirectory();
    }

	/**
	 * Get the template descriptor.
	 * 
	 * @return The template descriptor.
	 */
	protected abstract TemplateContext getTemplateDescriptor();

    /* (non-Javadoc)
     * @see ArchiveAction#perform()
     */
    @Override
    public void perform() {
    	// Get the current name and template.
    	TemplateContext templateDescr = getTemplateDescriptor();
    	// A null descriptor, name or template means the dialog was cancelled, and the action ends
    	// silently.
    	if(templateDescr == null || 
    			templateDescr.getCurrentName() == null || 
    			templateDescr.getCurrentTemplate() == null){
    		return;
    	}

		TFile currentArchive = this.archiveBrowser.getArchiveBrowserTree().getCurrentArchive();
		String newName = templateDescr.getCurrentName();
		// The new file is resolved against getCurrentArchive(), not against the directory checked
		// in isEnabled.
		TFile fileName = new TFile(currentArchive, newName);

		// An existing file or folder with that name gets an error, and nothing is written.
		if(fileName.exists()){
			// Warn the user that there is a file or folder with the specified name.
			Application.getInstance().showErrorMessage(getString("Resource_already_exists") + ".");
		} else {
			EditorTemplate editorTemplate = templateDescr.getCurrentTemplate();
			if(editorTemplate != null){
				createFromTemplate(fileName, editorTemplate);
			}
	    					
		}
    }


	/**
	 * Create the new file from the template.
	 * 
	 * @param newFile New file location.
	 * @param editorTemplate	The template.
	 */
	private void createFromTemplate(TFile newFile, EditorTemplate editorTemplate) {
		// Remember current root.
		TFile currentArchive = this.archiveBrowser.getArchiveBrowserTree().getCurrentArchive();
		String newName = newFile.getName();
		// Failures in either branch end here without a message to the user. IOException goes to
		// the debug log only, and CancelledException is dropped.
		try {
			// The URL is built for both branches but only writeWithContent uses it.
			URL archiveFileURL = ArchiveUtilHolder.getArchiveUtil().archiveFileToURL(newFile);
			// Templates with content are written straight to the entry URL. Any other template is
			// cast to ArchiveTemplate, and a different type throws ClassCastException.
			if(editorTemplate instanceof EditorTemplateWithContent){
				// Get the nodeState for the root.
				TreeExpansionState treeExpansionState = this.archiveBrowser.getArchiveBrowserTree().getNodeState(currentArchive);
				// The archive node's expansion state is read before the write and restored after
				// it, with newFile passed along.
				writeWithContent(archiveFileURL, (EditorTemplateWithContent)editorTemplate);
				// Set the root state.
				this.archiveBrowser.getArchiveBrowserTree().restoreState(currentArchive, treeExpansionState, newFile);
			} else {
				ArchiveTemplate fileTemplate = (ArchiveTemplate)editorTemplate;
				File tempFolder = TemporaryFilesFactory.getOxygenTempDirectory();
				// The template is copied to a temp file that already has the target name, so
				// moving it into the archive keeps that name.
				File tmpFile = new File(tempFolder, newName);
				FileSystemUtil.copyFile(fileTemplate.getTemplateFile(), tmpFile, true);
				
				this.archiveBrowser.getArchiveBrowserTree().pasteFiles(new File[]{tmpFile}, currentArchive);
				// Expand current archive
				this.archiveBrowser.getArchiveBrowserTree().refreshNode(currentArchive);
				// The temp copy is removed only after the move and the node expansion. The delete
				// result is not checked.
				tmpFile.delete();
			}
		} catch (IOException ex) {
			if(logger.isDebugEnabled()){
				logger.debug(ex, ex);
			}
		} catch(CancelledException ce1) {
		}
	}

	/**
	 * Write the template with content in the specified URL.
	 * 
	 * @param archiveFileURL Template URL.
	 * @param templateWithContent Template with content.
	 * 
	 * @throws IOException Cause the write action failed.
	 * @throws CancelledException Cause the write action was canceled by user.
	 */
	protected abstract void writeWithContent(URL archiveFileURL, EditorTemplateWithContent templateWithContent) throws IOException, CancelledException;

}
