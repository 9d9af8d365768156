package com.valtevik.archive;

import com.valtevik.editor.editors.xml.InputUrlPanel;
import com.valtevik.editor.swtutil.BasicDialog;
import com.valtevik.editor.swtutil.WidgetFactory;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import net.java.truevfs.access.TFile;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.zip.ArchiveUtilHolder;

/**
 * Dialog that shows the content of an archive.
 */
public class ArchiveBrowserDialog extends BasicDialog {
	
	/**
	 * Logger for logging.
	 */
	private static final Logger logger =  LoggerFactory.getLogger(ArchiveBrowserDialog.class.getName());

	/**
	 * The archive file.
	 */
	private final File archiveFile;

	/**
	 * The selected archive URL.
	 */
	private URL archiveUrl = null;

	/**
	 * The archive browser.
	 */
	private ArchiveBrowserTree browser = null;
	
	/**
	 * Combo box with the available archive urls
	 */
	private InputUrlPanel urlPanel;

	/**
	 * Creates a new dialog instance.
	 * 
	 * @param parentShell Parent shell.
	 * @param archiveFile The selected archive
	 */
	public ArchiveBrowserDialog(Shell parentShell, File archiveFile) {
		super(parentShell, false, true);
		this.archiveFile = archiveFile;
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(messages.getString("Archive_Browser"));
		super.configureShell(newShell);
	}

	@Override
	protected String getDialogId() {
		return "Archive_Browser";
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite main = (Composite) super.createDialogArea(parent);

		List<String> extensions = ArchiveUtilHolder.getArchiveUtil().getAllSupportedArchiveExtensions();
		// "*" comes first, then one filter per extension, so zip and jar give {"*", "*.zip",
		// "*.jar"}.
		String[] filters = new String[extensions.size() + 1];
		filters[0] = "*";
		int i = 1;
		for(String e : extensions){
			filters[i++]= "*." + e;
		}
			
		urlPanel = new InputUrlPanel(main,
				"archive_browser",//$NON-NLS-1$
				filters, null, null, null, false, true, true, -1, false, false) {
			
			// Does nothing once the tree is disposed.
			@Override
			public void urlSelected(String url) {
				// Reflect the URL in the tree. If the URL is invalid, make the tree empty.
				if(browser.getTree().isDisposed()){
					return;
				}
				if (url != null) {
					try {
						URL u = new URL(url);
						File f = URLUtil.getCanonicalFileFromFileUrl(u);
						// openArchive mounts the archive. The root is selected only when the mount
						// succeeded.
						boolean mounted = browser.openArchive(f);
						if (mounted) {
							browser.setSelection(new StructuredSelection(browser.getRootModel()));
						}
					} catch (MalformedURLException e) {
						// The URL field doesn't contain a valid URL, 
						// empty the tree
						browser.clearArchive();
					}
				} else {
					// There is no URL, empty the tree
					browser.clearArchive();
				}
			}
		};
		urlPanel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		// Add the browser tree
		browser = new ArchiveBrowserTree(main, true, true);
		final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Gives the tree a preferred height of 250 pixels.
		gridData.heightHint = 250;
		browser.getTree().setLayoutData(gridData);
		browser.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// Double-clicking a directory toggles its expansion. Double-clicking a file acts
				// like OK.
				TFile f = (TFile) ((StructuredSelection) event.getSelection()).getFirstElement();
				if (f.isDirectory()) {
					boolean old = browser.getExpandedState(f);
					browser.setExpandedState(f, !old);
				} else {
					okPressed();
				}
			}
		});

		browser.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				TFile[] selectedFiles = (TFile[]) ((StructuredSelection) event.getSelection()).toList().toArray(new TFile[0]);
				if(selectedFiles != null && selectedFiles.length > 0){
					// OK is enabled only when the first selected entry is a file. An empty
					// selection leaves the button as it is.
					final boolean finalSelFile = selectedFiles[0].isFile();
					WidgetFactory.runInUIThread(new Runnable() {
						@Override
						public void run() {
							getButton(Dialog.OK).setEnabled(finalSelFile);
						}
					});
				}
			}
		});

		return main;
	}

	@Override
	protected void okPressed() {
		// Convert the archive target into a URL.
		TFile target = browser.getCurrentArchive();

		try {
			// archiveUrl stays null for a directory, a null target or a failed conversion. The
			// dialog still closes.
			if (target != null) {
				if (target.isFile()) {
				    archiveUrl = ArchiveUtilHolder.getArchiveUtil().archiveFileToURL(target);
				}
			}
		} catch (MalformedURLException e) {
			ArchiveBrowserDialog.logger.error(e.getMessage(), e);
			WidgetFactory.showErrorMessage(e.getMessage());
		}
		super.okPressed();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// OK starts disabled until a file is selected.
		getButton(IDialogConstants.OK_ID).setEnabled(false);

		// This must run after the tree and the buttons exist, because urlSelected uses browser and
		// the selection it makes sets the OK button.
		try {
			urlPanel.setSelectedURL(archiveFile != null ? URLUtil.correct(archiveFile).toString() : null);
		} catch (MalformedURLException e) {
			ArchiveBrowserDialog.logger.error(e.getMessage(), e);
		}
		// Mounts the archive even when the URL could not be built.
		browser.openArchive(archiveFile);
	}

	/**
	 * On dialog return an archive URL can be retrieved if not cancelled.
	 * @return The selected archive URL. <code>null</code> if dialog was cancelled or no file was selected.
	 */
	public URL getArchiveUrl() {
		return archiveUrl;
	}
}
