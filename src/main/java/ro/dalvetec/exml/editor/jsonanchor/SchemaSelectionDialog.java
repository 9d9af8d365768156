package ro.dalvetec.exml.editor.jsonanchor;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.net.URL;

import javax.swing.JCheckBox;

import ro.dalvetec.exml.editor.validate.ValidationUnit;
import ro.dalvetec.exml.editor.validate.ValidationUnitSchema;
import ro.dalvetec.ui.FileChooserPanel;
import ro.dalvetec.ui.application.BaseDialog;
import ro.dalvetec.util.SimpleFileFilter;
import ro.dalvetec.util.editorvars.EditorVariables2;

/**
 * Schema selection dialog.
 *
 */
public class SchemaSelectionDialog extends BaseDialog {

  /**
   * Schema chooser panel.
   */
  private FileChooserPanel schemaFileChooser;
  /**
   * Relative path check box.
   */
  private JCheckBox useRelativePathsCheckBox;
  /**
   * Validation schema.
   */
  private ValidationUnitSchema validationSchema;
  /**
   * Singleton.
   */
  private static SchemaSelectionDialog instance;
  /**
   * Validation unit.
   */
  private ValidationUnit validationUnit;
  /**
   * The selected schema path.
   */
  private String selectedSchemaPath;

  /**
   * Singleton.
   */
  public static SchemaSelectionDialog getInstance() {
    // One lazily created dialog is shared, so fields such as selectedSchemaPath and validationUnit
    // carry over between uses. Creation is not synchronized.
    if (instance == null) {
      instance = new SchemaSelectionDialog();
    }
    return instance;
  }

  /**
   * Constructor.
   */
  private SchemaSelectionDialog() {
    super(true, OK_BUTTON | CANCEL_BUTTON);
    setResizable(false);
    setTitle(messages.getString("Specify_schema"), "Specify_schema");
    SimpleFileFilter filter = new SimpleFileFilter(new String[] { "json", "jschema" }, "JSON Schema files");
    schemaFileChooser = new FileChooserPanel(filter, null, true, "new_json_schemas") {

      @Override
      protected int getPreferredFieldWidth() {
        return 400;
      }

    };
    useRelativePathsCheckBox = new JCheckBox(messages.getString("Use_relative_paths"));
    Container contentPane = getContentPane();
    contentPane.setLayout(new GridBagLayout());
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    contentPane.add(schemaFileChooser, gridBagConstraints);
    gridBagConstraints.gridy++;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    contentPane.add(useRelativePathsCheckBox, gridBagConstraints);
    pack();
  }

  /**
   * Enable schema selection.
   * 
   * @param enabled <code>true</code> to enable schema selection.
   */
  public void setSchemaSelectionEnabled(boolean enabled) {
    schemaFileChooser.getLocationField().setEnabled(enabled);
  }


  /**
   * Display or hide the "use relative paths" option.
   * 
   * @param visible <code>true</code> to  display the "use relative paths" option.
   */
  public void setRelativePathsVisible(boolean visible) {
    // isUseRelativePaths also checks the enabled state, so hiding the option turns it off even if
    // the box stays selected.
    useRelativePathsCheckBox.setEnabled(visible);
    useRelativePathsCheckBox.setVisible(visible);
  }

  /**
   * Get the selected schema path.
   * 
   * @return The selected schema path.
   */
  public String getSelectedSchemaPath() {
    return selectedSchemaPath;
  }

  /**
   * Check if the relative paths option is active.
   * 
   * @return <code>true</code> if the relative paths option is active.
   */
  public boolean isUseRelativePaths() {
    return useRelativePathsCheckBox.isEnabled() && useRelativePathsCheckBox.isSelected();
  }

  @Override
  public String getHelpPageID() {
    return "json-validation-scenario";
  }

  /**
   * Init dialog from validation unit.
   * 
   * @param validationUnit The validation unit.
   * @param documentSystemID The document system ID.
   * @param editorVariables Editor variables.
   */
  public void initFromUnit(ValidationUnit validationUnit, URL documentSystemID, EditorVariables2 editorVariables) {
    this.validationUnit = validationUnit;
    validationSchema = null;

    // The schema is cloned so edits in the dialog reach the unit only through doOk.
    ValidationUnitSchema us = validationUnit.getValidationSchema();
    if (us != null) {
      validationSchema = (ValidationUnitSchema) us.clone();
      schemaFileChooser.setFileLocation(validationSchema.getURI());
    } else {
      schemaFileChooser.setFileLocation(null);
    }

  }

  /**
   * Do OK.
   */
  @Override
  public void doOk() {
    // There are two modes. With the relative path option enabled, OK only records the chosen
    // location and leaves the unit untouched. Otherwise the unit gets a new schema, and
    // initFromUnit must have run first.
    if (useRelativePathsCheckBox.isEnabled()) {
      selectedSchemaPath = schemaFileChooser.getFileLocation();
    } else {
      validationUnit.setValidationSchema(createSchemaFromSelection());
    }
    super.doOk();
  }

  /**
   * Do cancel.
   */
  @Override
  public void doCancel() {
    // Cancel clears the path so getSelectedSchemaPath returns null afterwards.
    selectedSchemaPath = null;
    super.doCancel();
  }


  /**
   * Creates and returns a validation unit schema from the current selection.
   * 
   * @return Returns a validation unit schema.
   */
  private ValidationUnitSchema createSchemaFromSelection() {
    ValidationUnitSchema schema = null;
    String fileLocation = schemaFileChooser.getFileLocation();
    // A null location keeps the schema copied from the unit, so the unit's previous schema is
    // reapplied. With neither, null is returned.
    if (fileLocation != null) {
      validationSchema = new ValidationUnitSchema(fileLocation,
          10,
          null);
    }
    if (validationSchema != null) {
      // A clone is returned so the unit and this dialog never share one instance.
      schema = (ValidationUnitSchema) validationSchema.clone();
    }
    return schema;
  }
}
