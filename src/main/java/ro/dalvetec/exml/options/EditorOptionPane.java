/*
 * Builds the main editor preferences page: color choosers for selection, completion, documentation
 * and highlight colors, whitespace mark toggles, a read-only editing switch, quick assist, undo
 * history size and mouse wheel zoom. Colors are read through colorRegistry when loading and
 * written through an OptionFontLoader when saving. The other settings go straight to the
 * preferences store. initComponents creates every control before calling readPreferences, which
 * fills them and then calls applyColors. savePreferences writes each value back and parses the two
 * numeric fields with fallbacks. Three highlight choosers exist only when the components validator
 * accepts their option key, so every later use of them checks for null.
 */
package ro.dalvetec.exml.options;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

import ro.dalvetec.basic.util.NumberParserUtil;
import ro.dalvetec.exml.ComponentsValidator;
import ro.dalvetec.exml.ComponentsValidatorProvider;
import ro.dalvetec.options.ColorOptionsPage;
import ro.dalvetec.options.OptionFontLoader;
import ro.dalvetec.options.OptionsTreeNode;
import ro.dalvetec.ui.NotificationPanel;
import ro.dalvetec.ui.NumericDocument;
import ro.dalvetec.ui.UndoableTextField;

/**
 * Main editor options pane.
 */
public class EditorOptionPane extends OptionsTreeNode implements ColorOptionsPage {

	/**
	 * Options group key.
	 */
	private static final String editorPaneKey = "key.editor.option.pane.group";

    /**
     * Title string.
     */
    private static final String editorTitle  = "Editor";

	/**
	 * Color chooser for the selection foreground color.
	 */
	private ColorChooser selectionForegroundColor;

	/**
	 * Color chooser for the selection background color.
	 */
	private ColorChooser selectionBackgroundColor;

	/**
	 * Color chooser for the completion proposal background.
	 */
	private ColorChooser completionBackgroundColor;

	/**
	 * Color chooser for the completion proposal foreground.
	 */
	private ColorChooser completionForegroundColor;
	
	/**
	 * Color chooser for the documentation window background.
	 */
	private ColorChooser	documentationBackgroundColor;

	/**
	 * Color chooser for the documentation window foreground.
	 */
	private ColorChooser	documentationForegroundColor;
	
	
	/**
	 * Color chooser for the find highlight.
	 */
	private ColorChooser	findHighlightColor;
	
	/**
	 * Color to use in XPath highlighting. 
	 */
	private ColorChooser	xpathHighlightColor;
	/**
	 * Highlight color for references to the navigation target.
	 */
	private ColorChooser referencesHighlightColor;
	/**
	 * Highlight color for the target/declaration of a navigation.
	 */
	private ColorChooser declarationsHighlightColor;

	/**
	 * Select if editor is allow to change read only files
	 */
	private JCheckBox canEditReadOnlyCheckBox;
	
	/**
	 * Select if editor is allow to show the Auto-Quick_assist hints
	 */
	private JCheckBox	quickAssistCheckBox = new JCheckBox(translator.getString("Display_quick_assist_hints"));

	/**
	 * Undo history size.
	 */
	private UndoableTextField undoHistorySizeField;

	/**
	 * Maximum number of highlights in editor.
	 */
	private UndoableTextField maxHighlightsField;

	/**
	 * Flag for showing TAB, EOL, NBSP and EOF symbols
	 */
	private JCheckBox showTabEolCheckBox;

	/**
	 * Flag for showing SPACE symbols
	 */
	private JCheckBox showSpaceCheckBox;
	
	/**
	 * CheckBox to enable mouse wheel zooming.
	 */
	private JCheckBox mouseWheelZoomCheckBox = new JCheckBox(translator.getString("Enable_mouse_wheel_zooming"));

	/*
	 * Show TAB, EOL, NBSP and EOF symbols color chooser.
	 */
	private ColorChooser tabEolColor;

	/**
	 * Constructor.
	 */
	public EditorOptionPane(){
		super(translator.getString(editorTitle),editorPaneKey);
	}

	@Override
	protected void initComponents() {

		// Each addColorOption call places a chooser on the page and returns it. The key passed
		// here is the one applyColors reads and savePreferences writes, so all three places must
		// stay in step.
		selectionBackgroundColor =
				addColorOption("editor.selection-background-color.v5", translator.getString("Selection_background_color"));
		selectionForegroundColor =
				addColorOption("editor.selection-foreground-color", translator.getString("Selection_foreground_color"));
		
		completionBackgroundColor = addColorOption("cc.window.background", translator.getString("Completion_proposal_background"));
		completionForegroundColor = addColorOption("cc.window.foreground", translator.getString("Completion_proposal_foreground"));
		
		documentationBackgroundColor = addColorOption("cc.doc.window.background", translator.getString("Documentation_window_background"));
		documentationForegroundColor = addColorOption("cc.doc.window.foreground", translator.getString("Documentation_window_foreground"));


		// The find highlight chooser is always created. The next three are created only if the
		// validator accepts their keys.
		addSection(translator.getString("Highlights"));
		
		// Select color for find highlight
		findHighlightColor = addColorOption("find.highlight.color", translator.getString("Find_highlight_color"));

		// When the validator rejects the option, xpathHighlightColor stays null, and applyColors
		// and savePreferences skip it.
		if (ComponentsValidatorProvider.getValidator().validateOption("xpath.highlight.color")) {
			// Select color for XPath highlighter.
			xpathHighlightColor = addColorOption("xpath.highlight.color", translator.getString("XPath_highlight_color"));
		}

		ComponentsValidator validator = ComponentsValidatorProvider.getValidator();

		// The declarations and references choosers follow the same rule: each is built only when
		// its own option key is accepted.
		if (validator.validateOption("search.declarations.highlight.color")) {
			// Highlight navigate to declaration color
			declarationsHighlightColor = addColorOption("search.declarations.highlight.color", 
					translator.getString("Declaration_highlight_color"));
		}
		
		if (validator.validateOption("search.references.highlight.color")) {
			// Highlight navigate to references color
			referencesHighlightColor = addColorOption("search.references.highlight.color", 
					translator.getString("Reference_highlight_color"));
		}

		// Maximum number of highlights
		maxHighlightsField = new UndoableTextField();
		// The width is limited to 300, and NumericDocument keeps the entry to digits. If parsing
		// still fails in savePreferences, 10000 is stored instead.
		maxHighlightsField.setWidthLimit(300);
		//Only allow numbers
		maxHighlightsField.setDocument(new NumericDocument());
		addLabeledField(translator.getString("Maximum_number_of_highlights"), maxHighlightsField);
		
		//TAB, EOL and EOF symbols section
		addSection(translator.getString("Whitespaces"));
		showTabEolCheckBox = new JCheckBox(translator.getString("Show_TAB_NBSP_EOL_EOF_marks"));
		showSpaceCheckBox = new JCheckBox(translator.getString("Show_SPACE_marks"));
		// Creates the whitespace mark color chooser together with showTabEolCheckBox. The listener
		// below enables it and the SPACE toggle only while that box is selected.
		tabEolColor = addColorOptionWithDependency(showTabEolCheckBox, "editor.tab.eol.eof.color", 0);
		showTabEolCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Both dependents follow the checkbox on every click. Unchecking it greys out the
				// color chooser and the SPACE toggle, but the SPACE box keeps its selected state,
				// and that state is still saved.
				tabEolColor.setEnabled(showTabEolCheckBox.isSelected());
				showSpaceCheckBox.setEnabled(showTabEolCheckBox.isSelected());
			}
		});
		addComponent(showSpaceCheckBox, 1);

		addSection(translator.getString("Read_only"));
		canEditReadOnlyCheckBox = new JCheckBox(translator.getString("Can_edit_read_only_files"));
		addRow(canEditReadOnlyCheckBox);

		addSection(translator.getString("Quick_assist"));
		addRow(quickAssistCheckBox);

		addSection(translator.getString("Edit_Undo"));
		undoHistorySizeField = new UndoableTextField();
		undoHistorySizeField.setWidthLimit(300);
		//Only allow numbers
		undoHistorySizeField.setDocument(new NumericDocument());
		addLabeledField(translator.getString("Undo_history_size"), undoHistorySizeField);
		
		addSection(translator.getString("Zoom"));
		mouseWheelZoomCheckBox = new JCheckBox(translator.getString("Enable_mouse_wheel_zooming"));
		addRow(mouseWheelZoomCheckBox);
		addRow(new NotificationPanel(translator.getString("Restart_application")));

		// Runs last, so every control that readPreferences touches, including the optional
		// choosers, already exists.
		readPreferences();
	}


	@Override
	protected void readPreferences() {
		showTabEolCheckBox.setSelected(preferences.getBooleanProperty("editor.show.tab.eol_eof"));
		// The enabled states are set by hand because setSelected does not fire the ActionListener
		// registered in initComponents.
		tabEolColor.setEnabled(showTabEolCheckBox.isSelected());
		showSpaceCheckBox.setSelected(preferences.getBooleanProperty("editor.show.space"));
		showSpaceCheckBox.setEnabled(showTabEolCheckBox.isSelected());
		canEditReadOnlyCheckBox.setSelected(preferences.getBooleanProperty("can.edit.read.only.files"));
		// Numbers go into the text fields as decimal strings, the same form that savePreferences
		// parses back.
		undoHistorySizeField.setText("" + preferences.getIntegerProperty("undo.history.limit.v10.3"));
		maxHighlightsField.setText("" + preferences.getIntegerProperty("max.highlights.no"));
		quickAssistCheckBox.setSelected(preferences.getBooleanProperty("editor.quick.assist.notification.icon"));	
		mouseWheelZoomCheckBox.setSelected(preferences.getBooleanProperty("zoom.with.mouse.wheel"));
		// Colors are loaded last, from colorRegistry rather than from preferences.
		applyColors();
	}

	/**
	 * Sets each chooser from colorRegistry using the key it was created with, and updates the
	 * optional choosers only if they were built. It must run after initComponents, because the
	 * other choosers are used without null checks.
	 */
	@Override
	public void applyColors() {
		completionBackgroundColor.setSelectedColor(colorRegistry.getColor("cc.window.background"));
		completionForegroundColor.setSelectedColor(colorRegistry.getColor("cc.window.foreground"));
		documentationBackgroundColor.setSelectedColor(colorRegistry.getColor("cc.doc.window.background"));
		documentationForegroundColor.setSelectedColor(colorRegistry.getColor("cc.doc.window.foreground"));
		selectionForegroundColor.setSelectedColor(colorRegistry.getColor("editor.selection-foreground-color"));
		selectionBackgroundColor.setSelectedColor(colorRegistry.getColor("editor.selection-background-color.v5"));
		findHighlightColor.setSelectedColor(colorRegistry.getColor("find.highlight.color"));

		if (xpathHighlightColor != null) {
			xpathHighlightColor.setSelectedColor(colorRegistry.getColor("xpath.highlight.color"));
		}
		if (referencesHighlightColor != null) {
			referencesHighlightColor.setSelectedColor(colorRegistry.getColor("search.references.highlight.color"));
		}
		if (declarationsHighlightColor != null) {
			declarationsHighlightColor.setSelectedColor(colorRegistry.getColor("search.declarations.highlight.color"));
		}
		tabEolColor.setSelectedColor(colorRegistry.getColor("editor.tab.eol.eof.color"));
	}

	@Override
	protected void savePreferences() {
		// Colors are written through an OptionFontLoader wrapping these preferences rather than
		// with direct property calls.
		OptionFontLoader fontLoader = new OptionFontLoader(preferences);
		fontLoader.setColor("cc.window.background", completionBackgroundColor.getSelectedColor());
		fontLoader.setColor("cc.window.foreground", completionForegroundColor.getSelectedColor());
		fontLoader.setColor("cc.doc.window.background", documentationBackgroundColor.getSelectedColor());
		fontLoader.setColor("cc.doc.window.foreground", documentationForegroundColor.getSelectedColor());
		fontLoader.setColor("editor.selection-background-color.v5", selectionBackgroundColor.getSelectedColor());
		fontLoader.setColor("editor.selection-foreground-color", selectionForegroundColor.getSelectedColor());
		
		fontLoader.setColor("find.highlight.color", findHighlightColor.getSelectedColor());
			
		if (xpathHighlightColor != null) {
			fontLoader.setColor("xpath.highlight.color", xpathHighlightColor.getSelectedColor());
		}
		if (referencesHighlightColor != null) {
			fontLoader.setColor("search.references.highlight.color", referencesHighlightColor.getSelectedColor());
		}
		if (declarationsHighlightColor != null) {
			fontLoader.setColor("search.declarations.highlight.color", declarationsHighlightColor.getSelectedColor());
		}
		
		fontLoader.setColor("editor.tab.eol.eof.color", tabEolColor.getSelectedColor());		
		// The whitespace toggles are saved even when disabled. For example, the SPACE box stores
		// its last state while TAB/EOL display is off.
		preferences.setBooleanProperty("editor.show.tab.eol_eof", 
				showTabEolCheckBox.isSelected());
		preferences.setBooleanProperty("editor.show.space", showSpaceCheckBox.isSelected());
		preferences.setBooleanProperty("can.edit.read.only.files", canEditReadOnlyCheckBox.isSelected());
		// Save undo history size.
		int undoHistorySize = 200;
		// 200 is kept when the text does not parse. The field is then rewritten with the value
		// actually stored, so an unparsable entry shows 200 after saving.
		try {
			undoHistorySize = NumberParserUtil.parseInt(undoHistorySizeField.getText());
		} catch (ro.dalvetec.basic.util.NumberFormatException e) {
			//Ignore
		}
		undoHistorySizeField.setText("" + undoHistorySize);
		preferences.setIntegerProperty("undo.history.limit.v10.3", undoHistorySize);

		//Maximum number of highlights
		int maxResults = 10000;
		// Same pattern with 10000 as the fallback: an entry such as 500 is stored and shown again
		// as 500, while a failing one becomes 10000.
		try {
			maxResults = NumberParserUtil.parseInt(maxHighlightsField.getText());
		} catch (ro.dalvetec.basic.util.NumberFormatException e) {
			// Leave default	
		}
		maxHighlightsField.setText("" + maxResults);
		preferences.setIntegerProperty("max.highlights.no", maxResults);

		// The quick assist and zoom flags are written from the checkbox states, under the keys
		// readPreferences loads.
		preferences.setBooleanProperty("editor.quick.assist.notification.icon", 
				quickAssistCheckBox.isSelected());	
		preferences.setBooleanProperty("zoom.with.mouse.wheel", mouseWheelZoomCheckBox.isSelected());	
	}

	@Override
	public String getHelpPageID() {
		// Identifies the help topic shown for this page.
		return "preferences-editor";
	}
}
