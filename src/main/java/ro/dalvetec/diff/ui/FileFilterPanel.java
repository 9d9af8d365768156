package ro.dalvetec.diff.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.FileFilter;
import java.text.MessageFormat;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

import ro.dalvetec.basic.util.PlatformDetector;
import ro.dalvetec.find.filter.CompositeFileFilter;
import ro.dalvetec.find.filter.ExcludeFileFilter;
import ro.dalvetec.find.filter.NameFileFilter;
import ro.dalvetec.find.filter.TextFileFilter;
import ro.dalvetec.find.filter.XPathFileFilter;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.ui.HistoryComboBox;
import ro.dalvetec.ui.application.action.BaseAction;

/**
 * File Filter Panel displays an UI where the user can include and exclude folders
 * and files.
 */
public class FileFilterPanel extends JPanel {
	/**
	 * Include files combo box.
	 */
	private HistoryComboBox includeFilesField;
	/**
	 * Include folder combo box.
	 */
	private HistoryComboBox includeFoldersField;
	/**
	 *  Exclude folders combo box.
	 */
	private HistoryComboBox excludeFoldersField;
	/**
	 * Exclude files combo box.
	 */
	private HistoryComboBox excludeFilesField;


	/**
	 * The translator.
	 */
	protected static final Translator MESSAGES = I18nManager.getTranslator();
	/**
	 * Edit key shortcut.
	 */
	private static final String EDIT_SHORTCUT = (PlatformDetector.isMacOS() ? "meta" : "ctrl")
			+ " shift E";

	/**
	 * Delete key.
	 */
	public static final String DELETE_KEY = "DELETE";
	
	/**
	 * Create UI file filter panel for directory/archive comparison. 
	 * @param changeFiltersAction - change filters action
	 * @param fileComparison - true if in file comparison mode (false for dir comparison mode)
	 * @param diffEntryArrays - the hierarchies for file and dir filter history
	 * @param diffEntryNames - the default text for various fields
	 */
	public FileFilterPanel(Action changeFiltersAction, final boolean fileComparison, final DiffEntryArrays diffEntryArrays, final DiffEntryNames diffEntryNames) {
		setLayout(new GridBagLayout());
		
		// Include Files filter. Include by name / path pattern
		JLabel includeFilesLabel = new JLabel(MESSAGES.getString("Include_files") + ":");
		// Include Folder filter. Include files from folders by path pattern
		JLabel includeFoldersLabel = new JLabel();
		// Exclude Files filter. Exclude by name
		JLabel excludeFilesLabel = new JLabel(MESSAGES.getString("Exclude_files") + ":");
		// Exclude Folder filter. Exclude files from folders by path pattern
		JLabel excludeFoldersLabel = new JLabel(MESSAGES.getString("Exclude_folders") + ":");

		// Tooltips and the include-folders label text are set only for directory comparison. In
		// file comparison the include-folders label stays empty and is never added.
		if (!fileComparison) {			
			includeFilesLabel.setToolTipText(MESSAGES.getString("Directory_comparison_include_files_filter_tooltip"));

			includeFoldersLabel.setText(MESSAGES.getString("Include_folders") + ":");
			includeFoldersLabel.setToolTipText(MESSAGES.getString("Directory_comparison_include_folders_filter_tooltip"));

			excludeFilesLabel.setToolTipText(MESSAGES.getString("Directory_comparison_exclude_files_filter_tooltip"));

			excludeFoldersLabel.setToolTipText(MESSAGES.getString("Directory_comparison_exclude_folders_filter_tooltip"));
		}
		
		includeFilesField = 
				createIncludeFilesField(
						includeFilesLabel.getText(), 
						changeFiltersAction, 
						diffEntryArrays.getIncludeFilesHistory(),
						diffEntryNames.getIncludeFilesName());
		
		// In file comparison includeFoldersField stays null, so every later use of it must check
		// for null.
		if (!fileComparison) { 
			// Hide the fields that are used only for directory comparison
			includeFoldersField = 
					createIncludeFoldersField(
							includeFoldersLabel.getText(), 
							changeFiltersAction, 
							diffEntryArrays.getIncludeFoldersHistory(),
							diffEntryNames.getIncludeFoldersName());
		}
		
		excludeFilesField = 
				createExcludeFilesField(
						excludeFilesLabel.getText(), 
						changeFiltersAction,
						diffEntryArrays.getExcludeFilesHistory(),
						diffEntryNames.getExcludeFilesName());
		
		excludeFoldersField = 
				createExcludeFoldersField(
						excludeFoldersLabel.getText(),
						changeFiltersAction,
						diffEntryArrays.getExcludeFoldersHistory(),
						diffEntryNames.getExcludeFoldersName());
		
		GridBagConstraints gbc = new GridBagConstraints();
		
		// Directory comparison uses a single row. The glue in column 0 takes all extra width
		// (weightx 1) and pushes the filters to the right edge, while every later cell keeps
		// weightx 0.
		if (!fileComparison) { 
			// Start with horizontal glue
			gbc.gridx = 0;
			gbc.anchor = GridBagConstraints.CENTER;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1; // Take all the space
			add(Box.createHorizontalGlue(), gbc);
			
			// First filter for files, including by the name pattern
			gbc.gridx++;
			// Don't resize on horizontal axis
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0;
			add(includeFilesLabel, gbc);
			
			gbc.gridx++;
			add(Box.createRigidArea(new Dimension(5, 0)), gbc);
			
			gbc.gridx++;
			add(includeFilesField, gbc);
	
			gbc.gridx++;
			add(Box.createRigidArea(new Dimension(5, 0)), gbc);
			
			// Two 5 px areas give a 10 px gap between filter groups, the same as the single 10 px
			// area before the exclude-files label.
			gbc.gridx++;
			add(Box.createRigidArea(new Dimension(5, 0)), gbc);
			
			// Second filter, including folder
			gbc.gridx++;
			add(includeFoldersLabel, gbc);
			
			gbc.gridx++;
			add(Box.createRigidArea(new Dimension(5, 0)), gbc);
	
			gbc.gridx++;
			add(includeFoldersField, gbc);
	
			// Third filter, excluding by the name pattern
			gbc.gridx++;
			add(Box.createRigidArea(new Dimension(10, 0)), gbc);
	
			gbc.gridx++;
			add(excludeFilesLabel, gbc);
			
			gbc.gridx++;
			add(Box.createRigidArea(new Dimension(5, 0)), gbc);
			
			gbc.gridx++;
			add(excludeFilesField, gbc);
	
			gbc.gridx++;
			add(Box.createRigidArea(new Dimension(5, 0)), gbc);
			
			gbc.gridx++;
			add(Box.createRigidArea(new Dimension(5, 0)), gbc);
	
			// Fourth filter, to exclude folder, of files contained
			gbc.gridx++;
			add(excludeFoldersLabel, gbc);
			
			gbc.gridx++;
			add(Box.createRigidArea(new Dimension(5, 0)), gbc);
			
			gbc.gridx++;
			add(excludeFoldersField, gbc);
			
			// Shortcuts are bound only here, where all four fields exist.
			bindEditShortcuts();
		} else {
			// Filter for files, including by the name pattern
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.insets = new Insets(0, 5, 5, 5);
			
			gbc.anchor = GridBagConstraints.WEST;
			// Don't resize on horizontal axis
			add(includeFilesLabel, gbc);
			
			gbc.gridx++;
			gbc.weightx = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			add(includeFilesField, gbc);
	
			// Exclude files exclude file by name.
			gbc.gridy++;
			gbc.gridx = 0;
			gbc.weightx = 0;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.NONE;
	
			add(excludeFilesLabel, gbc);
			
			gbc.gridx++;
			gbc.weightx = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			add(excludeFilesField, gbc);
			
			// Exclude files of folder
			gbc.gridy++;
			gbc.gridx = 0;
			gbc.weightx = 0;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.NONE;
	
			add(excludeFoldersLabel, gbc);
			
			gbc.gridx++;
			gbc.weightx = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			add(excludeFoldersField, gbc);
		}
	}

	/**
	 * Bind edit shortcuts for every text field.
	 */
	private void bindEditShortcuts() {
		// The array order decides which field each binding focuses. Each action captures
		// finalIndex because the anonymous class needs an effectively final copy of the loop
		// index.
		final HistoryComboBox[] editors = new HistoryComboBox[] { includeFilesField, includeFoldersField, excludeFilesField, excludeFoldersField };
		for (int i = 0; i < editors.length; i++) {
			final int finalIndex = i;
			BaseAction editAction = new BaseAction("Edit", null, "Edit") {
				@Override
				protected void exe(ActionEvent e) {
					editors[finalIndex].getComboEditor().getEditorComponent().requestFocus();
					editors[finalIndex].showPopup();
					editors[finalIndex].hidePopup();
					HistoryComboBox.getEditSupport(editors[finalIndex]).startEditing();
				}
			};

			// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the shortcut fire while focus is on the
			// combo's inner editor, not only on the combo itself.
			InputMap inputMap = editors[i].getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			ActionMap actionMap = editors[i].getActionMap();
			actionMap.put("Edit", editAction);
			inputMap.put(KeyStroke.getKeyStroke(EDIT_SHORTCUT), "Edit");
		}
	}

	/**
	 * Add quotes and capitalize all words from the key (i.e add "Ctrl+Z" instead of "ctrl z")
	 * @param shortcut
	 * 			  - key shortcut
	 * @return quoted key
	 */
	private String quoteShortcut(String shortcut) {
		// Worked example: "ctrl shift E" becomes "\"Ctrl+Shift+E\"". Tokens must be separated by
		// single spaces: an empty token, as from a double space, makes substring(0, 1) throw
		// StringIndexOutOfBoundsException.
		StringBuilder result = new StringBuilder();
		result.append("\"");
		String[] split = shortcut.split(" ");
		int lenght = split.length;
		for (int i = 0; i < lenght; i++) {
			result.append(
					split[i].substring(0, 1).toUpperCase()
							+ split[i].substring(1).toLowerCase());
			// The '+' goes only between tokens, never after the last one.
			result.append(i < lenght - 1 ? '+' : "");
		}
		result.append("\"");
		return result.toString();
	}


	/**
	 * @return Include files combo box.
	 */
	public HistoryComboBox getIncludeFilesField() {
		return includeFilesField;
	}

	/**
	 * @return Include folders combo box.
	 */
	public HistoryComboBox getIncludeFoldersField() {
		return includeFoldersField;
	}
	
	/**
	 * @return Exclude folders combo box.
	 */
	public HistoryComboBox getExcludeFoldersField() {
		return excludeFoldersField;
	}

	/**
	 * @return Exclude files combo box.
	 */
	public HistoryComboBox getExcludeFilesField() {
		return excludeFilesField;
	}

	/**
	 * Create a field that shows include files under the folder and is editable.
	 *
	 * @param label - search label
	 * @param listener - action listener
	 * @return - field
	 */
	private HistoryComboBox createIncludeFilesField(String label, Action listener, String[] choices, String tooltip) {
		HistoryComboBox field = new HistoryComboBox(listener, tooltip, choices);
		field.setEditable(true);
		field.setFieldLabel(label);
		// The field is resizable
		Dimension preferredSize = new Dimension(100, field.getPreferredSize().height);
		field.setMinimumSize(preferredSize);
		field.setPreferredSize(preferredSize);
		
		// The tooltip is the pattern help, a line break, then the edit hint with the quoted
		// shortcut, e.g. "Ctrl+Shift+E" (or "Meta+Shift+E" on macOS).
		field.setToolTipText(new StringBuilder(MESSAGES.getString("Pattern_file_filter_tooltip"))
				.append('\n') 
				.append(MessageFormat.format(MESSAGES.getString(
						"Diff_dirs_edit_file_filters_info"), quoteShortcut(EDIT_SHORTCUT))).toString());

		return field;
	}

	/**
	 * Create a field that shows include folders and is editable.
	 *
	 * @param label - search label
	 * @param listener - action listener
	 * @return field
	 */
	private HistoryComboBox createIncludeFoldersField(String label, Action listener, String[] choices, String tooltip) {
		HistoryComboBox field = new HistoryComboBox(listener, tooltip, choices);
		field.setEditable(true);
		field.setFieldLabel(label);
		// The field is resizable
		Dimension preferredSize = new Dimension(100, field.getPreferredSize().height);
		field.setMinimumSize(preferredSize);
		field.setPreferredSize(preferredSize);
		
		field.setToolTipText(new StringBuilder(MESSAGES.getString("Pattern_file_filter_tooltip"))
				.append('\n') 
				.append(MessageFormat.format(MESSAGES.getString(
						"Diff_dirs_edit_file_filters_info"), quoteShortcut(EDIT_SHORTCUT))).toString());

		return field;
	}

	/**
	 * Create a field that shows exclude files and is editable.
	 *
	 * @param label - search label
	 * @param listener - action listener
	 * @return field
	 */
	private HistoryComboBox createExcludeFilesField(String label, Action listener, String[] choices, String tooltip) {
		HistoryComboBox field = new HistoryComboBox(listener, tooltip, choices);
		field.setEditable(true);
		field.setFieldLabel(label);
		// The field is resizable
		Dimension preferredSize = new Dimension(100, field.getPreferredSize().height);
		field.setMinimumSize(preferredSize);
		field.setPreferredSize(preferredSize);

		field.setToolTipText(new StringBuilder(MESSAGES.getString("Pattern_file_filter_tooltip"))
				.append('\n') 
				.append(MessageFormat.format(MESSAGES.getString(
						"Diff_dirs_edit_file_filters_info"), quoteShortcut(EDIT_SHORTCUT))).toString());
	
		return field;
	}

	/**
	 * Create a field that shows exclude folders and is editable.
	 *
	 * @param label - search label
	 * @param listener - action listener
	 * @return field
	 */
	private HistoryComboBox createExcludeFoldersField(String label, Action listener, String[] choices, String tooltip) {
		HistoryComboBox field = new HistoryComboBox(listener, tooltip, choices);
		field.setEditable(true);
		field.setFieldLabel(label);
		// The field is resizable
		Dimension preferredSize = new Dimension(100, field.getPreferredSize().height);
		field.setMinimumSize(preferredSize);
		field.setPreferredSize(preferredSize);
		
		field.setToolTipText(new StringBuilder(MESSAGES.getString("Pattern_file_filter_tooltip"))
				.append('\n') 
				.append(MessageFormat.format(MESSAGES.getString(
						"Diff_dirs_edit_file_filters_info"), quoteShortcut(EDIT_SHORTCUT))).toString());
		
		return field;
	}
	/**
	 * Get configured file filters, the empty file filters are not added to list.
	 * @return a file filter.
	 */
	public FileFilter getFileFilter() {
		// A field that is empty or only whitespace contributes a null entry. The composite always
		// gets four slots in this order: include names, include folders, exclude names, exclude
		// folders.
		FileFilter textFileFilter = null;
		// First, the include by name filter
		String pattern = ((JTextComponent)includeFilesField.getEditor().getEditorComponent()).getText();
		if (pattern != null && pattern.trim().length() > 0) {
			textFileFilter = new TextFileFilter(pattern, false);
		}
		
		// Second, the include folder filter
		FileFilter xPathFileFilter = null;
		// Only directory comparison has this field, so in file comparison the slot stays null.
		if (includeFoldersField != null) {
			pattern = ((JTextComponent)includeFoldersField.getEditor().getEditorComponent()).getText();
			if (pattern != null && pattern.trim().length() > 0) {
				// Folder patterns are converted to the platform separator, while name patterns are
				// passed through unchanged.
				xPathFileFilter = new XPathFileFilter(toPlatformPath(pattern));
			}
		}
		
		// Exclude by name filter
		FileFilter nameFileFilter = null;
		pattern = ((JTextComponent)excludeFilesField.getEditor().getEditorComponent()).getText();
		if (pattern != null && pattern.trim().length() > 0) {
			nameFileFilter = new NameFileFilter(pattern);
		}
		
		// Exclude files from folder filter
		FileFilter xPathExcludeFileFilter = null;
		pattern = ((JTextComponent)excludeFoldersField.getEditor().getEditorComponent()).getText();
		if (pattern != null && pattern.trim().length() > 0) {
			xPathExcludeFileFilter = new ExcludeFileFilter(toPlatformPath(pattern));
		}
		
		return new CompositeFileFilter(
				new FileFilter[] { 
					textFileFilter, 
					xPathFileFilter, 
					nameFileFilter, 
					xPathExcludeFileFilter }
				);
	}

	/**
	 * Convert the text pattern from the normalized format to the platform dependent (i.e Windows uses \ while Unix uses /)
	 * @param url - URL with '/' used for describing the subfolders. 
	 * @return - convert the '/' from URL delimiter to the file path delimiter ('\' on Windows)
	 */
	public static String toPlatformPath(String url) {
		// Worked example: "a/b\c" becomes "a\b\c" on Windows and "a/b/c" elsewhere. A null url
		// throws NullPointerException.
		if(PlatformDetector.isWin()) {
			return url.replace("/", "\\");
		} else {
			return url.replace("\\", "/");
		}
	}
	
	/**
	 * Set the initial values for filter text boxes
	 */
	public void setFilterTexts(String includeFiles, String includeFolders, String excludeFiles, String excludeFolders) {
		((JTextComponent)includeFilesField.getEditor().getEditorComponent()).setText(includeFiles);
		// In file comparison the includeFolders argument is ignored.
		if (includeFoldersField != null) {
			((JTextComponent)includeFoldersField.getEditor().getEditorComponent()).setText(includeFolders);
		}
		((JTextComponent)excludeFilesField.getEditor().getEditorComponent()).setText(excludeFiles);
		((JTextComponent)excludeFoldersField.getEditor().getEditorComponent()).setText(excludeFolders);
	}

	/**
	 * Put current values into corresponding filter histories
	 */
	public void commitFilters(){
		// The include-files and both exclude fields always exist after construction; only include
		// folders may be null.
		includeFilesField.commitToHistory();
		if (includeFoldersField != null) {
			includeFoldersField.commitToHistory();
		}
		excludeFilesField.commitToHistory();
		excludeFoldersField.commitToHistory();
	}

	/**
	 * Reset the filter text area
	 */
	public void resetFilters() {
		// Each field is checked for null, so this is callable in either comparison mode.
		if(excludeFilesField != null) {
			excludeFilesField.resetValue();
		}
		if(includeFilesField != null) {
			includeFilesField.resetValue();
		}
		if(excludeFoldersField != null) {
			excludeFoldersField.resetValue();
		}
		if(includeFoldersField != null) {
			includeFoldersField.resetValue();
		}
	}
}
