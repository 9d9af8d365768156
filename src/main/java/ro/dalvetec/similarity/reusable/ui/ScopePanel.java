package ro.dalvetec.similarity.reusable.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import ro.dalvetec.exml.controllers.SearchScope;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.ui.DirectoryChooser;
import ro.dalvetec.ui.Icons;
import ro.dalvetec.ui.UndoableTextField;
import ro.dalvetec.ui.application.ButtonFactory;

/**
 * Group of radio buttons used to select the scope of a search, with a field
 * and a browse button for the specified path scope.
 */
public class ScopePanel extends JPanel {

	/** Translator */
	private final static Translator messages = I18nManager.getTranslator();
	/** Scope choices. */
	private final Map<SearchScope, JRadioButton> radioButtons = new LinkedHashMap<>();
	/** Textfield where a directory/URL path can be specified. */
	final UndoableTextField pathField = new UndoableTextField();
	/** Button to select a specified path. */
	private final JButton browseButton = ButtonFactory.createButton();
	/** Callback invoked when the selection changes. */
	private Runnable changeListener;

	/**
	 * Constructor
	 */
	public ScopePanel() {
		super(new GridBagLayout());

		addOption(SearchScope.SELECTED_FILES, messages.getString("Project_selected_resources"));
		addOption(SearchScope.PROJECT_FILES, messages.getString("Project"));
		addOption(SearchScope.ALL_OPENED_FILES, messages.getString("All_opened_files"));
		addOption(SearchScope.PATH_OF_CURENT_FILE, messages.getString("Current_file_directory"));
		addOption(SearchScope.SCOPE_OF_CURRENT_DITA_MAP, messages.getString("Entire_dita_map_hierarchy"));
		// The order of these calls sets the row order and the order getScope scans, because
		// radioButtons is a LinkedHashMap.
		addOption(SearchScope.SPECIFIED_PATH, messages.getString("Specified_path") + ":");

		ButtonGroup buttonGroup = new ButtonGroup();
		radioButtons.values().forEach(buttonGroup::add);
		// SELECTED_FILES is the starting choice; the updateEnabledState call at the end of the
		// constructor then starts the path field and browse button disabled.
		radioButtons.get(SearchScope.SELECTED_FILES).setSelected(true);

		GridBagConstraints layoutConstraints = new GridBagConstraints();
		layoutConstraints.gridx = 0;
		layoutConstraints.gridy = 0;
		layoutConstraints.gridwidth = GridBagConstraints.REMAINDER;
		layoutConstraints.weightx = 1;
		layoutConstraints.anchor = GridBagConstraints.WEST;
		layoutConstraints.fill = GridBagConstraints.NONE;
		layoutConstraints.insets = new Insets(0, 0, 3, 0);
		JLabel title = new JLabel(messages.getString("Scope") + ":");
		title.setLabelFor(this);
		add(title, layoutConstraints);
		layoutConstraints.gridy++;

		layoutConstraints.anchor = GridBagConstraints.WEST;
		layoutConstraints.insets = new Insets(0, 2, 0, 2);
		for (Entry<SearchScope, JRadioButton> entry : radioButtons.entrySet()) {
			// The specified path row spans three cells: the radio button at natural width, the
			// path field taking all spare width, and the browse button. Every other row spans the
			// whole width.
			if (entry.getKey() == SearchScope.SPECIFIED_PATH) {
				layoutConstraints.gridwidth = 1;
				layoutConstraints.weightx = 0;
				layoutConstraints.fill = GridBagConstraints.NONE;
				add(entry.getValue(), layoutConstraints);
				layoutConstraints.gridx++;
				layoutConstraints.weightx = 1;
				layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
				add(pathField, layoutConstraints);
				layoutConstraints.gridx++;
				layoutConstraints.weightx = 0;
				layoutConstraints.fill = GridBagConstraints.NONE;
				add(browseButton, layoutConstraints);
			} else {
				// gridwidth, weightx and fill are set again in each branch, so the settings of the
				// three-cell row don't carry over to later rows.
				layoutConstraints.gridwidth = GridBagConstraints.REMAINDER;
				layoutConstraints.weightx = 1;
				layoutConstraints.fill = GridBagConstraints.NONE;
				add(entry.getValue(), layoutConstraints);
			}
			// Each option starts a new row at column 0.
			layoutConstraints.gridx = 0;
			layoutConstraints.gridy++;
		}

		browseButton.setBorderPainted(false);
		browseButton.setIcon(Icons.getIcon("/images/Open16.png"));
		browseButton.setMargin(new Insets(2, 2, 2, 2));
		browseButton.setToolTipText(messages.getString("Browse"));
		browseButton.getAccessibleContext().setAccessibleName(messages.getString("Browse"));
		browseButton.addActionListener(e -> browse());

		pathField.getAccessibleContext().setAccessibleName(messages.getString("Specified_path"));
		// Every change of the path fires the listener, including setText from browse or
		// setSpecifiedPath. A single setText can fire both a removal and an insertion, so the
		// listener can run twice.
		pathField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent e) {
				notifyChanged();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				notifyChanged();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				notifyChanged();
			}
		});

		updateEnabledState();
	}

	/**
	 * Add an option to the scope panel.
	 */
	private void addOption(SearchScope scope, String label) {
		JRadioButton button = new JRadioButton(label);
		// Action events come only from user clicks, not from setSelected, so setScope has to
		// update and notify on its own.
		button.addActionListener(e -> {
			updateEnabledState();
			notifyChanged();
		});
		radioButtons.put(scope, button);
	}

	/**
	 * Sets a callback invoked whenever the selection changes.
	 *
	 * @param changeListener The callback.
	 */
	public void setChangeListener(Runnable changeListener) {
		this.changeListener = changeListener;
	}

	/**
	 * Gets the currently selected scope.
	 *
	 * @return The selected scope.
	 */
	public SearchScope getScope() {
		for (Entry<SearchScope, JRadioButton> entry : radioButtons.entrySet()) {
			if (entry.getValue().isSelected()) {
				return entry.getKey();
			}
		}
		// This fallback matches the constructor's default, for when no button is selected.
		return SearchScope.SELECTED_FILES;
	}

	/**
	 * Selects the given scope.
	 *
	 * @param scope The scope to select.
	 */
	public void setScope(SearchScope scope) {
		JRadioButton button = radioButtons.get(scope);
		// A scope with no button here, or null, selects SELECTED_FILES.
		if (button == null) {
			button = radioButtons.get(SearchScope.SELECTED_FILES);
		}
		button.setSelected(true);
		updateEnabledState();
		notifyChanged();
	}

	/**
	 * Gets the specified path.
	 *
	 * @return The specified path.
	 */
	public String getSpecifiedPath() {
		return pathField.getText();
	}

	/**
	 * Sets the specified path.
	 *
	 * @param path The specified path.
	 */
	public void setSpecifiedPath(String path) {
		// null clears the field.
		pathField.setText(path != null ? path : "");
	}

	/**
	 * Enables the specified path controls only when the relevant scope is selected.
	 */
	private void updateEnabledState() {
		boolean specified = radioButtons.get(SearchScope.SPECIFIED_PATH).isSelected();
		pathField.setEnabled(specified);
		browseButton.setEnabled(specified);
	}

	/**
	 * Lets the user choose the specified path.
	 */
	private void browse() {
		File file = DirectoryChooser.getInstance().chooseDirectory();
		// A null result, for instance a cancelled chooser, leaves the field unchanged.
		if (file != null) {
			pathField.setText(file.getAbsolutePath());
		}
	}

	/**
	 * Notifies the change listener.
	 */
	private void notifyChanged() {
		// Changes made before a listener is set are not reported.
		if (changeListener != null) {
			changeListener.run();
		}
	}
}
