/*
 * Reuses the archive drop handling for paste: getDropData reads from the tree's clipboard instead
 * of a drop event, condenseDroppedFiles asks the user to confirm a move and returns the checked
 * resources, and onMoveCompleted empties the clipboard.
 */
package com.valtevik.archive;

import com.valtevik.editor.swtutil.ResourcesConfirmationDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.widgets.Shell;

import ro.dalvetec.exml.zip.ArchiveBrowser;
import ro.dalvetec.exml.zip.ArchiveDropHandler;

public class ArchiveClipboardHandler extends ArchiveDropHandler{

  public ArchiveClipboardHandler(ArchiveBrowser browser) {
    super(browser);
  }
  
	@Override
	protected List condenseDroppedFiles(List files){
	  List result = null;
	  ResourcesConfirmationDialog dlg = new ResourcesConfirmationDialog((Shell) zipBrowser.getHostComponent(),
		  files, messages.getString("Move"), "Move",
		  messages.getString("Are_you_sure_you_want_to_move_the_selected_resources") + "?",
		  messages.getString("Move"), true);
	  // Only a dialog result of 0 yields the checked resources; any other result returns null.
	  if(dlg.open() == 0){
		  result = dlg.getCheckedResources();
	  } 
	  return result;
	}
	
	
	@Override
	protected void onMoveCompleted(){
	  ((ArchiveBrowserTree) zipBrowser.getArchiveBrowserTree()).getClipboard().clearContents();
	}
	
	@Override
	protected Object getDropData(){
	  Clipboard clipboard = ((ArchiveBrowserTree) zipBrowser.getArchiveBrowserTree()).getClipboard();
	  Object droppedObj = null;
	  // The in-tree selection placed by putInClipboard takes priority. Otherwise, paths copied from
	  // the OS become a list of Files. With neither present, the result is null.
	  if (clipboard.getContents(LocalSelectionTransfer.getTransfer()) != null) {
	    // The selection itself is read from the transfer singleton, because the clipboard entry
	    // only marks that an in-tree selection is present.
	    droppedObj =
	        ((IStructuredSelection) LocalSelectionTransfer.getTransfer()
	            .getSelection()).getFirstElement();
	  } else if (clipboard.getContents(FileTransfer.getInstance()) != null) {
	    // Handle DnD from OS
	    String[] listOfFiles = (String[]) clipboard.getContents(FileTransfer
	        .getInstance());
	    // Each OS path string is wrapped in a File, keeping the clipboard's order.
	    List files = new ArrayList(listOfFiles.length);
	    for (int i = 0; i < listOfFiles.length; i++) {
	      files.add(new File(listOfFiles[i]));
	    }
	    droppedObj = files;
	  }
	  return droppedObj;
	}

}
