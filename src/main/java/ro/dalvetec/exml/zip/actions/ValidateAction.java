/*
 * Validates the archive at the browser's root URL with the error scanner registered for its
 * archive type, which is looked up by file extension. perform saves the archive's editors, clears
 * earlier results, scans, grades the results into a message type, shows a summary through
 * showValidationResult and publishes the problems unless the run was clean. Subclasses decide how
 * the message is shown and may override the errors title.
 */
package ro.dalvetec.exml.zip.actions;

import java.net.URL;
import java.util.List;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.StatusMessages.MessageType;
import ro.dalvetec.exml.editor.ProblemCategory;
import ro.dalvetec.exml.zip.ArchiveBrowser;
import ro.dalvetec.exml.zip.ArchiveDescriptor;
import ro.dalvetec.exml.zip.ArchiveDescriptors;
import ro.dalvetec.exml.zip.ArchiveEditorsHelper;
import ro.dalvetec.exml.zip.errorscanner.ErrorScannerFactory;

/**
 * Validates the current archive.  
 *
 */
public abstract class ValidateAction extends ArchiveAction {

    /**
     * Constructor.
     * @param archiveBrowser the archive browser.
     */
    public ValidateAction(ArchiveBrowser archiveBrowser) {
        super(archiveBrowser);
    }

    /* (non-Javadoc)
     * @see ArchiveAction#isEnabled()
     */
    @Override
    public boolean isEnabled() {
    	boolean isEnabled = false;
    	URL archiveURL = archiveBrowser.getArchiveRootURL();
    	// Enabled only when the URL's extension maps to a known archive descriptor and that type
    	// has a scanner; perform repeats these same lookups and uses their results directly.
    	if(archiveURL != null) {
    		String extension = URLUtil.getExtension(archiveURL.getFile());
    		ArchiveDescriptor archiveDescr = ArchiveDescriptors.findByExtension(extension);
    		isEnabled = archiveDescr != null 
    						&& ErrorScannerFactory.getInstance()
    							  	.getScanner(archiveDescr.getType()) != null;
    	}
    	return isEnabled;
    }

    /* (non-Javadoc)
     * @see ArchiveAction#perform()
     */
    @Override
    public void perform() {
    	URL archiveURL = archiveBrowser.getArchiveRootURL();
    	if(archiveURL != null){
    		ArchiveEditorsHelper.saveArchiveEditors(archiveURL);
    		String fileName = URLUtil.extractFileName(archiveURL);
    		// Remove any previous errors.
    		Application.getInstance().updateProblemResults(getErrorsTitle(archiveURL), (List) null, ProblemCategory.ARCHIVE_VALIDATION);
    		
    		List<DocumentPositionedInfo> results = null;
    		// Perform the validation.
    		ArchiveDescriptor archiveDescr = ArchiveDescriptors.findByExtension(URLUtil.getExtension(fileName));
    		// Only the error list of the scan result is kept.
    		results = ErrorScannerFactory.getInstance()
    				.getScanner(archiveDescr.getType())
    				.scan(archiveURL.toString(), null, 0, 1)
    				.getErrors();
    		
        	MessageType msgType = null;
        	// No results gives SUCCESSFUL. Any results start as SUCCESSFUL_WITH_WARNINGS, and the
        	// first entry with severity 2 or 3 turns it to FAILED and stops the loop. For example,
        	// severities [1, 3] give FAILED, while [1, 1] stay SUCCESSFUL_WITH_WARNINGS.
        	if(results == null || results.isEmpty()){
        		msgType = MessageType.SUCCESSFUL;
        	} else {
        		msgType = MessageType.SUCCESSFUL_WITH_WARNINGS;
        		// Check for errors
        		for(DocumentPositionedInfo error : results){
        			if(error.getSeverity() == 2
        					|| error.getSeverity() == 3){
                		msgType = MessageType.FAILED;
        				break;
        			}
        		}
        	}
    		
    		// Set the validation message.
    		showValidationResult(
    				getString("Validation") 
        		         + " " + (msgType == MessageType.FAILED ? 
        		        		 getString("Failed") : getString("Successfull")) + ".", 
                    msgType);

    		// Results are republished only when something was found; a clean run keeps the list
    		// that was cleared before the scan.
    		if(msgType != MessageType.SUCCESSFUL){
    			Application.getInstance().updateProblemResults(getErrorsTitle(archiveURL), results, ProblemCategory.ARCHIVE_VALIDATION);
    		}
    	}
    }

	/**
	 * Set the validation message.
	 * @param message the message.
	 * @param messageType the message style;
	 */
	protected abstract void showValidationResult(String message, MessageType messageType);


	/**
	 * Get the title associated with this archive errors list.
	 * 
	 * @param archiveURL	Archive URL.
	 * @return	The title for this archive errors list.
	 */
	protected String getErrorsTitle(URL archiveURL){
		// The default ignores the URL, so every archive gets the same errors title unless a
		// subclass overrides this.
		return getString("Errors");
	}
}
