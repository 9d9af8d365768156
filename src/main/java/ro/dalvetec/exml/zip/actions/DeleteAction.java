package ro.dalvetec.exml.zip.actions;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;

import javax.swing.JOptionPane;

import net.java.truevfs.access.TFile;

import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.zip.ArchiveBrowser;

/**
 * Delete selected files from archive.  
 *
 */
public class DeleteAction extends ArchiveAction {

	/**
	 * When true, perform deletes without showing the confirmation dialog.
	 */
	private boolean skipConfirm = false;
	

	/**
	 * @param archiveBrowser
	 */
	public DeleteAction(ArchiveBrowser archiveBrowser) {
		super(archiveBrowser);
	}

	/* (non-Javadoc)
	 * @see ArchiveAction#isEnabled()
	 */
	@Override
	public boolean isEnabled(){
		boolean isEnabled = false;
		// Do not allow to delete the root.
		TFile[] selection = this.archiveBrowser.getArchiveBrowserTree().getSelectedFiles(false);
		if(selection != null && selection.length > 0){
			TFile root = (TFile)this.archiveBrowser.getArchiveBrowserTree().getRootModel();
			// A selection that contains the root, found by equals, disables the action.
			isEnabled = !Arrays.asList(selection).contains(root);
		}
		return isEnabled;
	}

	/* (non-Javadoc)
	 * @see ArchiveAction#perform()
	 */
	@Override
	public void perform() {
		// Confirm the deletion
		TFile[] selection = this.archiveBrowser.getArchiveBrowserTree().getSelectedFiles(true);
		// perform reads the selection with getSelectedFiles(true), while isEnabled uses
		// getSelectedFiles(false).
		if(selection != null && selection.length > 0){
			String confirmMess = "";
			// For several files the message shows the count twice. For example, with 3 entries the
			// text is the "Current_selected_files" label with 3, then the formatted delete
			// question with 3.
			if (selection.length > 1) {
				confirmMess = getString("Current_selected_files")
						+ ": " + selection.length
						+ "\n"
						+ MessageFormat.format(getString("Delete_selected_files"), new Object[] {selection.length})
						+ "?";
			} else {
				// Single file selected.
				confirmMess = getString("Confirm_permanently_delete");
				// getCanonicalPath can throw IOException. The "File" label then replaces the
				// quoted path.
				try {
					confirmMess += " \"" +selection[0].getCanonicalPath() + "\"?";
				} catch (IOException e1) {
					confirmMess += getString("File") + "?";
				}
			}
			// skipConfirm short-circuits the dialog. Any answer other than YES cancels the
			// deletion.
			if(skipConfirm || Application.getInstance().showConfirmDialog(confirmMess) == JOptionPane.YES_OPTION){
				if(selection != null){	
					this.archiveBrowser.getArchiveBrowserTree().removeFiles(selection, true);
				}
			}
		}
	}
	
	/**
	 * @param skipConfirm the skipConfirm to set
	 */
	public void setSkipConfirm(boolean skipConfirm) {
		this.skipConfirm = skipConfirm;
	}
}
