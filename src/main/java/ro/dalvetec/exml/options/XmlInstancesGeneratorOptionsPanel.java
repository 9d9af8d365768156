package ro.dalvetec.exml.options;

import javax.swing.JCheckBox;

import ro.dalvetec.basic.util.NumberParserUtil;
import ro.dalvetec.options.OptionsPane;
import ro.dalvetec.ui.IntegerDocument;
import ro.dalvetec.ui.UndoableTextField;
import ro.dalvetec.xml.generator.GeneratorSettingsPanel;
import ro.dalvetec.xml.generator.Settings;

/**
 * Preferences page used to set options for XML instances generator.
 * 
 */
public class XmlInstancesGeneratorOptionsPanel extends OptionsPane {
	/**
	 * Pane key.
	 */
	private static final String PANE_KEY = "key.xml.instance.generator.option.pane";
	/**
	 * Tab name.
	 */
	private static final String TITLE_KEY = "XML_instances_generator";
	
	/**
	 * Checkbox used for specifying incremental names for default values in generation.
	 */
	private JCheckBox incrementalNamesCheckBox = new JCheckBox(messageBundle.getString("Use_incremental_names_as_default"));
	/**
	 * The max string length in generation.
	 */
	private UndoableTextField maxStringLengthField = new UndoableTextField();
	/**
	 * Discard optional elements after nested level.
	 */
	private UndoableTextField maxNestedLevelField = new UndoableTextField();
	/**
	 * Generator settings panel.
	 */
	private GeneratorSettingsPanel generatorSettingsPanel = new GeneratorSettingsPanel(true);
	
	/**
	 * The constructor of the tab.
	 *
	 */
	public XmlInstancesGeneratorOptionsPanel(){
		super(messageBundle.getString(TITLE_KEY), PANE_KEY);
		initPage();
	}
	
	/**
	 * Builds the layout of the tab.
	 * 
	 * @see ro.dalvetec.options.OptionsPane#layoutComponents()
	 */
	@Override
	protected void layoutComponents() {
		addComponent(generatorSettingsPanel);
		addSectionTitle(messageBundle.getString("Strings_and_values"));
		addComponent(incrementalNamesCheckBox);
		
		maxStringLengthField.setWidthLimit(300);
		addLabeledComponent(messageBundle.getString("Max_length_for_strings"), maxStringLengthField);
		
		// integer document for all text fields
		IntegerDocument doc = new IntegerDocument();
		// Installing a new document discards the field's text. That is why loadOptions runs only
		// after both documents are set.
		maxStringLengthField.setDocument(doc);
		
		addSectionTitle(messageBundle.getString("Performance"));
		
		maxNestedLevelField.setWidthLimit(300);
		addLabeledComponent(messageBundle.getString("Discard_optional_elements_after_nested_level"), maxNestedLevelField);
		
		// integer document for all text fields
		doc = new IntegerDocument();
		maxNestedLevelField.setDocument(doc);
		
		loadOptions();
	}
	
	/**
	 * Get options and set them in GUI.
	 * @see ro.dalvetec.options.OptionsPane#loadOptions()
	 */
	@Override
	protected void loadOptions() {
		Settings generatorSettings = (Settings)options.getObjectProperty("xml.instance.generator.settings");
		incrementalNamesCheckBox.setSelected(options.getBooleanProperty("xml.generate.incremental.names.as.default"));
		// The integer option is turned into text through string concatenation.
		maxStringLengthField.setText("" + options.getIntegerProperty("xml.generate.preferred.max.length.for.strings"));
		maxNestedLevelField.setText("" + options.getIntegerProperty("discard.optional.elements.after.nested.level"));
		
		generatorSettingsPanel.setSettings(generatorSettings);
	}
	
	/**
	 * @see ro.dalvetec.options.OptionsPane#saveOptions()
	 */
	@Override
	protected void saveOptions() {
		Settings settings = generatorSettingsPanel.getSettings();
		options.setObjectProperty("xml.instance.generator.settings", settings);
		options.setBooleanProperty("xml.generate.incremental.names.as.default", incrementalNamesCheckBox.isSelected());
		// Unparseable text, such as an empty field, is saved as 30 here and as 6 for the nesting
		// level. A value that parses is stored without any range check.
		options.setIntegerProperty("xml.generate.preferred.max.length.for.strings", parseFieldValue(maxStringLengthField, 30));
		options.setIntegerProperty("discard.optional.elements.after.nested.level", parseFieldValue(maxNestedLevelField, 6));
	}
	
	/**
	 * Parse an integer from a text field.
	 * 
	 * @param field Field to parse.
	 * @param defaultValue The default value.
	 * 
	 * @return The integer value.
	 */
	private int parseFieldValue(UndoableTextField field, int defaultValue) {
		// first parse the field
		int toReturn = defaultValue;
		String text = field.getText().trim();
		try {
			// If parsing fails, the exception is swallowed and the caller's default is returned.
			toReturn = NumberParserUtil.parseInt(text);
		} catch (ro.dalvetec.basic.util.NumberFormatException e) {
			//ignore.
		}
		
		return toReturn;
	}
	
	/**
	 * Gets the helpId for the current tab. The help ID represents the topic
	 * of the html help tree and it will be invoked in the help system when the
	 * help button is pressed.
	 * 
	 * @return The help ID.
	 */
	@Override
	public String getHelpPageID() {
		return "preferences-xml-instances-generator";
	}
}
