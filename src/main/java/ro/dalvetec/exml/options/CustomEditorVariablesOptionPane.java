/*
 * Builds a preferences page with a fixed notice, a link to another options page and a variables
 * editor. It moves the user-defined editor variables between that editor's model and the
 * preferences store. initComponents lays out the three components in rows and then calls
 * readPreferences, which loads the stored array into the model. savePreferences writes the model's
 * list back under the same key.
 */
package ro.dalvetec.exml.options;

import java.awt.GridBagConstraints;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import ro.dalvetec.exml.ActionLink;
import ro.dalvetec.options.OptionsPanel;
import ro.dalvetec.options.ResourceNavigator;
import ro.dalvetec.ui.NotificationPanel;
import ro.dalvetec.util.editorvars.UserEditorVariablePO;

/**
 * Preferences pane for the user-defined editor variables.
 * 
 **/
public class CustomEditorVariablesOptionPane extends OptionsPanel {
  /**
   * Custom variables pane preferences key.
   */
  private static final String customVariablesPaneKey = "key.custom.editor.variables.option.pane";

  /**
   * Custom variables pane title.
   */
  private static final String customVariablesTitle = "Custom_Editor_Variables";

  /**
   * Variables manager.
   */
  private VariablesEditor variablesEditor = new VariablesEditor();

  /**
   * Constructor.
   */
  public CustomEditorVariablesOptionPane() {
    super(translator.getString(customVariablesTitle), customVariablesPaneKey);
  }

  @Override
  protected void initComponents() {
    addComponent(
        new NotificationPanel(
            translator.getString("Custom_editor_variables_preferences_description"), 
            false) {

              // Overridden to return false, so this notice is reported as not dismissible.
              @Override
              public boolean isDismissible() {
                return false;
              }
            }, 
        GridBagConstraints.REMAINDER, 
        GridBagConstraints.HORIZONTAL, 
        0, 
        0);
    
    JLabel secretsLink = new ActionLink(translator.getString("Custom_editor_variables_secrets_link")) {
      @Override
      protected void performAction() {
        // Clicking the link only opens the pane registered under this key; it changes nothing on
        // this page.
        ResourceNavigator.open(null, "key.secrets.option.pane");
      }
    };
    secretsLink.setHorizontalAlignment(SwingUtilities.LEFT);
    addComponent(secretsLink, 
        GridBagConstraints.REMAINDER, 
        GridBagConstraints.HORIZONTAL, 
        0, 
        0);
    
    // BOTH fill lets the editor stretch in both directions, unlike the two rows above, which fill
    // only horizontally.
    addComponent(
        variablesEditor, 
        GridBagConstraints.REMAINDER, 
        GridBagConstraints.BOTH, 
        7, 
        0);

    // Runs after every component exists, because readPreferences writes into the editor's model.
    readPreferences();
  }

  @Override
  protected void readPreferences() {
    // Reads the key that savePreferences writes. An empty list is saved as null, so the value read
    // here may be null, and it goes to setVariables unchanged.
    UserEditorVariablePO[] variablePOs = (UserEditorVariablePO[]) preferences
        .getObjectArrayProperty("user.defined.editor.variables", 
            UserEditorVariablePO.class);
    variablesEditor.getModel().setVariables(variablePOs);    
  }

  @Override
  protected void savePreferences() {
    List<UserEditorVariablePO> variableList = variablesEditor.getModel().getVariables();
     UserEditorVariablePO[] arr = variableList.toArray(new UserEditorVariablePO[0]);
    // An empty list is stored as null rather than as a zero-length array, so deleting every
    // variable clears the property.
    preferences
        .setObjectArrayProperty(
            "user.defined.editor.variables", arr.length> 0 ? arr : null);
  }

  @Override
  public String getHelpPageID() {
    return "preferences-custom-editor-variables";
  }
}
