package ro.dalvetec.exml.options;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import ro.dalvetec.basic.util.NumberParserUtil;
import ro.dalvetec.options.ColorOptionsHolder;
import ro.dalvetec.ui.IntegerDocument;
import ro.dalvetec.ui.UndoableTextField;
import ro.dalvetec.ui.application.BorderUtil;

/**
 * Class used for document validation options setting.
 */
@SuppressWarnings("serial")
public class DocumentValidationOptionsPanel extends ro.dalvetec.options.OptionsTreeNode implements ColorOptionsHolder {
  /**
   * Check box for enabling automatic validation.
   */
  private JCheckBox validateAsYouTypeCheckBox = new JCheckBox(messageBundle.getString("Enable_automatic_validation"));
  /**
   * Max number of validation highlights
   */
  private UndoableTextField maxErrorsField = new UndoableTextField();
  /**
   * The field for automatic validation delay
   */
  private UndoableTextField validationDelayField = new UndoableTextField();
  /**
   * The color for validation fatal errors.
   */
  private ColorChooserButton fatalErrorColorChooser;
  
  /**
   * The color for validation errors.
   */
  private ColorChooserButton errorColorChooser;
  
  /**
   * The color for validation warnings.
   */
  private ColorChooserButton warningColorChooser;
  
  /**
   * The color for validation info messages.
   */
  private ColorChooserButton infoColorChooser;
   
  /**
   * The color for a successful validation.
   */
  private ColorChooserButton successColorChooser;
  
  /**
   * Always show validation status messages (errors, warnings etc)
   */
  private JCheckBox alwaysShowStatusCheckBox = new JCheckBox(messageBundle.getString("Always_show_validation_status"));
  
  /** Pane key */
  public static final String PANE_KEY = "key.editor.document.checking.pane";
  /** Tab name */
  private static final String TITLE_KEY = "Document_validation";
  
  /**
   * Constructs a tab for document validation settings from preferences frame.
   */
  public DocumentValidationOptionsPanel() {
    super(messageBundle.getString(TITLE_KEY),PANE_KEY);
    
    // Toggling the checkbox updates the delay field's editability at once, without waiting for a
    // save.
    validateAsYouTypeCheckBox.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(ActionEvent actionEvent) {
        updateDelayEnabled();
      }
    });
  }
  
  /**
   * Create the layout of the page
   * with all fields including titles
   */
  @Override
  protected void layoutComponents() {
    maxErrorsField.setToolTipText(messageBundle.getString("Maximum_number_of_validation_highlights_tooltip"));
    addLabeledComponent(messageBundle.getString("Maximum_number_of_validation_highlights"), maxErrorsField);
    
    // These option keys must match the ones used in reloadColors and saveOptions, or a color would
    // be loaded from one key and saved to another.
    fatalErrorColorChooser = addColorChooser("validation.fatal.error.highlight.color", messageBundle.getString("Validation_fatal_error_highlight_color"));
    errorColorChooser = addColorChooser("validation.error.highlight.color.v7.2", messageBundle.getString("Validation_error_highlight_color"));
    warningColorChooser = addColorChooser("validation.warning.highlight.color.v7.2", messageBundle.getString("Validation_warning_highlight_color"));
    infoColorChooser = addColorChooser("validation.info.highlight.color.v7.2", messageBundle.getString("Validation_info_highlight_color"));
    successColorChooser = addColorChooser("validation.success.color.v7.1", messageBundle.getString("Validation_success_color"));
    
    // Border for "always show validation status" check-box
    alwaysShowStatusCheckBox.setBorder(BorderUtil.createDefaultBorder());
    
    addComponent(alwaysShowStatusCheckBox);
    
    // limit the validationDelayField length to 150
    validationDelayField.setWidthLimit(150);
    // Each field needs its own IntegerDocument. setDocument discards any existing text, so this
    // must happen before loadOptions fills the fields.
    IntegerDocument integerDocument = new IntegerDocument();
    validationDelayField.setDocument(integerDocument);
    
    // limit the maxErrorsField length
    maxErrorsField.setWidthLimit(150);
    integerDocument = new IntegerDocument();
    maxErrorsField.setDocument(integerDocument);
    
    addSectionTitle(messageBundle.getString("Automatic_validation"));
    // Border for "validateAsYouTypeCheckBox" check-box
    validateAsYouTypeCheckBox.setBorder(BorderUtil.createEmptyBorder(5,0,0,0));
    addComponent(validateAsYouTypeCheckBox);
    
    addIndentedLabeledComponent(
        new JLabel(messageBundle.getString("Delay_after_the_last_key_event") + " (" + messageBundle.getString("Seconds") + ")"),
        validationDelayField,
        1
    );
    
    // Runs last so that the documents and color choosers created above already exist.
    loadOptions();
  }
  
  /**
   * Update the validation preference page from preferences.
   * <br>See: documentation at parent.
   * @see ro.dalvetec.options.OptionsTreeNode#loadOptions()
   */
  @Override
  protected void loadOptions() {
    // Read the preferences and set each different field
    validateAsYouTypeCheckBox.setSelected(options.getBooleanProperty("validate.as.you.type"));
    validationDelayField.setText(String.valueOf(options.getIntegerProperty("validate.auto.delay")));
    maxErrorsField.setText(String.valueOf(options.getIntegerProperty("validate.max.errors.number")));
    // reloadColors dereferences the choosers created in layoutComponents, so loadOptions must not
    // run before layout.
    reloadColors();
    alwaysShowStatusCheckBox.setSelected(options.getBooleanProperty("validation.always.show.status"));
    
    // Now update every other enabling/disabling components
    updateDelayEnabled();
  }
  
  /**
   * @see ro.dalvetec.options.ColorOptionsHolder#reloadColors()
   */
  @Override
  public void reloadColors() {
    fatalErrorColorChooser.setSelectedColor(colorOptions.getColor("validation.fatal.error.highlight.color"));
    errorColorChooser.setSelectedColor(colorOptions.getColor("validation.error.highlight.color.v7.2"));
    warningColorChooser.setSelectedColor(colorOptions.getColor("validation.warning.highlight.color.v7.2"));
    infoColorChooser.setSelectedColor(colorOptions.getColor("validation.info.highlight.color.v7.2"));
    successColorChooser.setSelectedColor(colorOptions.getColor("validation.success.color.v7.1"));
  }

  /**
   * Call when "OK" is pressed in preferences.
   * Saves all the values from the page to the options.
   * 
   * <br>See: documentation at parent.
   * @see ro.dalvetec.options.OptionsTreeNode#saveOptions()
   */
  @Override
  protected void saveOptions() {
    // Read fields values and set them to preferences
    options.setBooleanProperty("validate.as.you.type", validateAsYouTypeCheckBox.isSelected());
    String validateDelayString = validationDelayField.getText();
    // Unparseable text falls back to 1, and the field is rewritten so it shows the value that was
    // saved.
    int validateAutoDelayValue = 1;
    try{
      validateAutoDelayValue = NumberParserUtil.parseInt(validateDelayString);
    } catch(ro.dalvetec.basic.util.NumberFormatException ex){
      validationDelayField.setText(String.valueOf(validateAutoDelayValue));
    }
    // Any value below 1, such as 0, becomes 1, so the delay is always at least one second.
    if (validateAutoDelayValue < 1){
      validateAutoDelayValue = 1;
      validationDelayField.setText(String.valueOf(validateAutoDelayValue));
    }
    options.setIntegerProperty("validate.auto.delay",
        validateAutoDelayValue);
    
    // Save the maxErrors value
    String maxErrorsStr = maxErrorsField.getText(); 
    // Unparseable text falls back to 100 and is written back into the field.
    int maxErrors = 100;
    try { 
    	maxErrors = NumberParserUtil.parseInt(maxErrorsStr); 
    } catch (ro.dalvetec.basic.util.NumberFormatException e) {
      maxErrorsField.setText(String.valueOf(maxErrors));
    }
    // Only negative values are replaced, and they become 100 rather than 0. A value of 0 is saved
    // as typed.
    if (maxErrors < 0) {
      maxErrors = 100;
      maxErrorsField.setText(String.valueOf(maxErrors));
    }
    options.setIntegerProperty("validate.max.errors.number",
        maxErrors);
    
    colorOptions.setColor("validation.fatal.error.highlight.color", 
        fatalErrorColorChooser.getSelectedColor());
    colorOptions.setColor("validation.error.highlight.color.v7.2", 
        errorColorChooser.getSelectedColor());
    colorOptions.setColor("validation.warning.highlight.color.v7.2", 
        warningColorChooser.getSelectedColor());
    colorOptions.setColor("validation.info.highlight.color.v7.2", 
        infoColorChooser.getSelectedColor());
    colorOptions.setColor("validation.success.color.v7.1", 
        successColorChooser.getSelectedColor());
    options.setBooleanProperty("validation.always.show.status", 
        alwaysShowStatusCheckBox.isSelected());
  }
  
  /**
   * Makes the delay field editable only when automatic validation is enabled.
   */
  private void updateDelayEnabled() {
    // Uses setEditable rather than setEnabled, so the current value stays readable. This runs from
    // loadOptions and from the checkbox listener.
    validationDelayField.setEditable(validateAsYouTypeCheckBox.isSelected());
  }
  
  @Override
  public String getHelpPageID() {
    return "preferences-editor-document-checking";
  }
}
