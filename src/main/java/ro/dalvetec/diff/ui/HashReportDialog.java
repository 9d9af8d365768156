package ro.dalvetec.diff.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.text.MessageFormat;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import net.java.truevfs.access.TFile;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.basic.util.accessibility.AccessibilityUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.diff.script.FileHashReportWriter;
import ro.dalvetec.exml.ApplicationWorkspace;
import ro.dalvetec.exml.controllers.ErrorReporter;
import ro.dalvetec.exml.editor.xmleditor.ErrorListException;
import ro.dalvetec.io.ProgressEvent;
import ro.dalvetec.io.ProgressInfo;
import ro.dalvetec.io.ProgressMonitor;
import ro.dalvetec.ui.FileChooserCombo;
import ro.dalvetec.ui.application.BackgroundTask;
import ro.dalvetec.ui.application.OkCancelDialog;
import ro.dalvetec.ui.application.UIBorders;
import ro.dalvetec.util.SimpleFileFilter;

/**
 * Dialog for creating a hash report for a directory.
 */
public class HashReportDialog extends OkCancelDialog {
	
	/**
	 * The key under which to store the directory choosers' content.
	 */
	private static final String DIRECTORY_PROPERTY_KEY = "hash.report.directory";
	/**
	 * The directory chooser for the directory to create the report for.
	 */
	private FileChooserCombo directoryChooser;
	/**
	 * The output file chooser for the report file.
	 */
	private FileChooserCombo outputFileChooser;
	/**
	 * The file chooser for the diff options configuration file.
	 */
	private FileChooserCombo diffOptionsChooser;
	/**
	 * The checkbox; if checked, the generated report is opened in editor.
	 */
	private JCheckBox openInEditorCheckBox;
	
	/**
	 * The one and only dialog instance.
	 */
	private static HashReportDialog instance;
	
	/**
	 * Get singleton dialog.
	 * 
	 * @return A {@link HashReportDialog hash report dialog}. 
	 */
	public static HashReportDialog getInstance() {
		// Created on the first call and reused afterwards, so the chooser entries and checkbox
		// state carry over between showings.
		if (instance == null) {
			// Create new
			instance = new HashReportDialog();
		}
		return instance;
	}
	
	/**
	 * Create the dialog.
	 */
	private HashReportDialog() {
		super(true, 3);
		
		setTitle(messages.getString("Generate_hash_report_for_directory"), "Generate_hash_report_for_directory");
		setOkButtonText(messages.getString("Generate_report"));
		// Stays disabled until both the directory and the output file resolve to a file; see
		// updateOkButtonState.
		getOkButton().setEnabled(false);
		
		JPanel dialogPanel = new JPanel(new GridBagLayout());
		getContentPane().add(dialogPanel);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 0, 0, 0);
		JLabel directoryLabel = new JLabel(messages.getString("Hash_report_directory_label") + ":");
		dialogPanel.add(directoryLabel, gbc);
		
		// The directory to create the hash report for
		directoryChooser = new FileChooserCombo(true, true, true, null, DIRECTORY_PROPERTY_KEY + ".dir") {
			
			@Override
			protected void enterPressed() {
				// Simulate OK
				getOkButton().doClick();
			}
			
			// A pick from the browse dialog does not go through the editor document listeners, so
			// the OK state and the other choosers' start folders are refreshed here as well.
			@Override
			public void fileChosen(File f) {
				updateOkButtonState();
				updateOutputFileDirectory();
				updateDiffOptionsDirectory();
			}
		};
		directoryChooser.setChooserToolTip(messages.getString("Hash_report_directory_tooltip"));
		directoryLabel.setLabelFor(directoryChooser.getCombo());
		
		gbc.gridy++;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(3, 0, 0, 0);
		dialogPanel.add(directoryChooser, gbc);
		
		gbc.gridy++;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(11, 0, 0, 0);
		
		JLabel outputFileLabel = new JLabel(messages.getString("Hash_report_file_label") + ":");
		dialogPanel.add(outputFileLabel, gbc);
		
		SimpleFileFilter fileFilter = new SimpleFileFilter("xml", messages.getString("XML_Document"));
		// The output file chooser
		outputFileChooser = new FileChooserCombo(false, true, false, -1, new SimpleFileFilter[] {fileFilter}, DIRECTORY_PROPERTY_KEY + ".out") {
			
			@Override
			protected void enterPressed() {
				// Simulate OK
				getOkButton().doClick();
			}
			
			@Override
			public void fileChosen(File f) {
				updateOkButtonState();
			}
		};
		outputFileChooser.setSelectionMode(JFileChooser.FILES_ONLY);
		outputFileChooser.setChooserToolTip(messages.getString("Hash_report_file_tooltip"));
		outputFileLabel.setLabelFor(outputFileChooser.getCombo());
		
		gbc.gridy++;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(3, 0, 0, 0);
		dialogPanel.add(outputFileChooser, gbc);
		
		// The check box "Open in editor"
		openInEditorCheckBox = new JCheckBox(messages.getString("Open_in_editor"));
		// Checked by default, but only enabled once an output file is given.
		openInEditorCheckBox.setSelected(true);
		openInEditorCheckBox.setEnabled(false);
		gbc.gridy++;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(6, 0, 0, 0);
		dialogPanel.add(openInEditorCheckBox, gbc);
	
		// Document listener for enabling/disabling the OK button
		DocumentListener okStateListener = new DocumentListener() {
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				updateOkButtonState();
			}
			
			@Override
			public void removeUpdate(DocumentEvent e) {
				updateOkButtonState();
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
				updateOkButtonState();
			}
		};
		
		// Update OK button according to the contents of the text fields
		((JTextComponent) directoryChooser.getCombo().getEditor().getEditorComponent()).getDocument()
				.addDocumentListener(okStateListener);
		((JTextComponent) outputFileChooser.getCombo().getEditor().getEditorComponent()).getDocument()
				.addDocumentListener(okStateListener);
		// Update the start directories of the other choosers when the directory changes
		((JTextComponent) directoryChooser.getCombo().getEditor().getEditorComponent()).getDocument()
				.addDocumentListener(new DocumentListener() {
					
					// Typing a path updates the start folders just as picking one does, so
					// browsing for the output or options file opens next to the typed directory.
					@Override
					public void insertUpdate(DocumentEvent e) {
						updateOutputFileDirectory();
						updateDiffOptionsDirectory();
					}
					
					@Override
					public void removeUpdate(DocumentEvent e) {
						updateOutputFileDirectory();
						updateDiffOptionsDirectory();
					}
					
					@Override
					public void changedUpdate(DocumentEvent e) {
						updateOutputFileDirectory();
						updateDiffOptionsDirectory();
					}
				});
		
		gbc.gridy++;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(11, 0, 0, 0);
		JLabel diffOptionsLabel = new JLabel(messages.getString("Hash_report_diff_options_config_file_label") + ":");
		dialogPanel.add(diffOptionsLabel, gbc);
		
		// The diff options chooser
		diffOptionsChooser = new FileChooserCombo(false, true, false, -1, null, DIRECTORY_PROPERTY_KEY + ".diffOptions") {
			
			@Override
			protected void enterPressed() {
				// Simulate OK
				getOkButton().doClick();
			}
		};
		diffOptionsChooser.setChooserToolTip(messages.getString("Hash_report_diff_options_config_file_tooltip"));
		diffOptionsLabel.setLabelFor(diffOptionsChooser.getCombo());
		
		gbc.gridy++;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(3, 0, 0, 0);
		dialogPanel.add(diffOptionsChooser, gbc);
		
		// Add an empty panel to fill remaining space
		gbc.gridy++;
		// The filler takes all extra height (weighty 1), keeping the chooser rows together at the
		// top when the dialog grows.
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = 1;
		dialogPanel.add(new JPanel(), gbc);
		
		dialogPanel.setBorder(UIBorders.createEmptyBorder(0, 0, 0, 0));
		setMinimumWidthForPack(500);
		pack();
	}
	
	/**
	 * Enable or disable the OK button.
	 */
	private void updateOkButtonState() {
		// The diff options file is optional, so only the directory and the output file decide
		// whether OK is enabled.
		getOkButton().setEnabled(
				directoryChooser.getFile() != null &&
				outputFileChooser.getFile() != null);
		openInEditorCheckBox.setEnabled(outputFileChooser.getFile() != null);
	}

	/**
	 * Update output file previous directory if needed.
	 */
	private void updateOutputFileDirectory() {
		File selectedDir = directoryChooser.getFile();
		if (selectedDir != null) {
			// The other choosers start in the parent of the chosen directory, e.g. /data/project
			// gives /data. Nothing changes for a root with no parent or a parent that is not an
			// existing folder.
			File parentFile = selectedDir.getParentFile();
			if (parentFile != null && parentFile.isDirectory()) {
				outputFileChooser.setStartDirectory(parentFile);
			}
		}
	}
	
	/**
	 * Update diff options file previous directory if needed.
	 */
	private void updateDiffOptionsDirectory() {
		File selectedDir = directoryChooser.getFile();
		if (selectedDir != null) {
			File parentFile = selectedDir.getParentFile();
			if (parentFile != null && parentFile.isDirectory()) {
				diffOptionsChooser.setStartDirectory(parentFile);
			}
		}
	}
	
	/**
	 * Get the specified output file, appending '.xml' to the file name if it does not end with
	 * '.xml'.
	 * 
	 * @return XML output file.
	 */
	private File getOutputFile() {
		String selectedFile = outputFileChooser.getFile().getAbsolutePath();
		// The suffix check ignores case, e.g. "report" becomes "report.xml" while "Report.XML" is
		// kept as is. Appending happens after validation, which is harmless because the parent
		// folder stays the same.
		if (!selectedFile.toLowerCase().endsWith(".xml")) {
			selectedFile = selectedFile + ".xml";
		}
		
		return new File(selectedFile);
	}

	@Override
	public void doOk() {
		String errorMsgId = null;
		Object[] msgArgs = null;
		
		// Validate input and output, also read the diff options file here
		
		File directory = directoryChooser.getFile();
		if (directory == null) {
			errorMsgId = "Hash_report_directory_not_specified";
		} else if (!directory.exists()) {
			errorMsgId = "Hash_report_directory_does_not_exist";
			msgArgs = new Object[] {directory.getAbsolutePath()};
		} else {
			boolean isDir;
			try {
				// TrueVFS's TFile also reports an archive as a directory, so archives are
				// accepted. Any runtime failure while probing counts as "not a directory" rather
				// than escaping doOk.
				isDir = new TFile(directory).isDirectory();
			} catch (RuntimeException e) {
				isDir = false;
			}
			if (!isDir) {
				errorMsgId = "Hash_report_not_directory_or_archive";
				msgArgs = new Object[] {directory.getAbsolutePath()};
			}
		}
		
		// The checks are chained, so only the first failing one is reported.
		if (errorMsgId == null) {
			File outputFile = outputFileChooser.getFile();
			if (outputFile == null) {
				errorMsgId = "Hash_report_output_file_not_specified";
			} else {
				File parentDir = outputFile.getAbsoluteFile().getParentFile();
				// The parent of the absolute path is null for a filesystem root, which is rejected
				// like a missing folder.
				if (parentDir == null || !parentDir.exists()) {
					errorMsgId = "Parent_directory_of_output_file_does_not_exist";
				}
			}
		}
		
		if (errorMsgId == null) {
			File diffOptionsFile = diffOptionsChooser.getFile();
			
			if (diffOptionsFile != null && !diffOptionsFile.exists()) {
				errorMsgId = "Hash_report_config_file_does_not_exist";
				msgArgs = new Object[] {diffOptionsFile.getAbsolutePath()};
			} else if (diffOptionsFile != null) {
				// The options file is parsed here, while the dialog is still open, so a broken
				// file is reported before the dialog closes. It is parsed again when the report is
				// generated.
				try {
					// Try to read options from the options file here already
					FileHashReportWriter.readOptions(diffOptionsFile);
				} catch (ErrorListException e) {
					errorMsgId = "Hash_report_config_file_could_not_be_parsed";
					// Every parse error is listed, one per line.
					msgArgs = new Object[] {e.getErrorList().stream()
							.map(DocumentPositionedInfo::asText)
							.collect(Collectors.joining("\n"))};
				} catch (Exception e) {
					errorMsgId = "Hash_report_config_file_could_not_be_parsed";
					msgArgs = new Object[] {e.getMessage()};
				}
			}
		}
		
		if (errorMsgId == null) {
			// super.doOk is reached only when every check passed; on an error only the message is
			// shown and the dialog is not accepted.
			super.doOk();
		} else {
			// Show validation error
			ApplicationWorkspace.getInstance().showErrorMessage(
					(msgArgs == null) ? messages.getString(errorMsgId)
							: MessageFormat.format(messages.getString(errorMsgId), msgArgs));
		}
	}
	
	/**
	 * Show the dialogs and do the work on success.
	 */
	public void showDialog() {
		setVisible(true);
		// The report is generated only when the dialog result is 1.
		if (getResult() == RESULT_OK) {
			generateReport(
					directoryChooser.getFile(),
					getOutputFile(),
					diffOptionsChooser.getFile(),
					openInEditorCheckBox.isSelected());
		}
	}

	/**
	 * Generate the actual report.
	 * 
	 * @param directory Directory to create hash report for.
	 * @param outputFile File to write the report to.
	 * @param diffOptionsFile Optional diff options configuration file.
	 * @param openInEditor If the created report file should be opened in editor.
	 */
	private static void generateReport(
			final File directory,
			final File outputFile,
			final File diffOptionsFile,
			final boolean openInEditor) {
		new BackgroundTask("Generate_hash_report_for_directory") {

			@Override
			protected void execute() {
				ProgressMonitor pm = ProgressMonitor.create();
				pm.setMaximum(-2);

				ProgressInfo pmInfo = new ProgressInfo(
						pm,
						messages.getString("Hash_report_generating_status") + "...",
						messages.getString("Generate_hash_report_for_directory"),
						false,
						true,
						false,
						null,
						0l,
						true,
						null);
				pmInfo.start();
				
				boolean done = false;
				try {
					FileHashReportWriter.writeXmlReport(
							directory,
							FileHashReportWriter.readOptions(diffOptionsFile),
							outputFile,
							fileName -> {
								if (pm.isCanceled()) {
									return false;
								}
								
								pm.changeDetailsMessage(MessageFormat.format(
										messages.getString("Hash_report_processing_file_status"),
										fileName));
								pm.change(new ProgressEvent(1));
								return true;
							});
					
					// If this point is reached, the report was generated; mark as done
					done = !pm.isCanceled();
					if (done && openInEditor) {
						// If processing was not cancelled and we should open in editor,
						// do it now, before progress info is closed
						ApplicationWorkspace.getInstance().openInEditor(URLUtil.correct(outputFile));
					}
				} catch (Exception e) {
					ErrorReporter.showException(
							e,
							MessageFormat.format(
									messages.getString("Cannot_create_document"),
									outputFile.getAbsolutePath()),
							messages.getString("Error") + " - "
									+ messages.getString("Generate_hash_report_for_directory"));
				} finally {
					// A cancelled monitor is not marked done a second time.
					if (!pm.isCanceled()) {
						pm.done();
					}
				}
				
				// With the Java Access Bridge on and no editor opened, this message is the only
				// completion feedback.
				if (done && !openInEditor && AccessibilityUtil.isJavaAccessBridgeEnabled()) {
					ApplicationWorkspace.getInstance().showInfoMessage(messages.getString("Operation_successful"));
				}
			}
			
		}.start();
	}

	@Override
	public String getHelpPageID() {
		return "generate-hash-report-for-directory";
	}

}
