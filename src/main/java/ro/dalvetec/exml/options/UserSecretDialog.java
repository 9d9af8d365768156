package ro.dalvetec.exml.options;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import ro.dalvetec.ui.UndoableTextField;
import ro.dalvetec.ui.application.JBaseDialog;
import ro.dalvetec.ui.application.ThemedPasswordField;
import ro.dalvetec.util.editorvars.UserSecretPO;
import ro.dalvetec.util.editorvars.UserSecretsManager;

/**
 * Dialog used to edit user secrets.
 */
public class UserSecretDialog extends JBaseDialog {
  /**
   * Secret name.
   */
  private final UndoableTextField nameField = new UndoableTextField();
    
  /**
   * Secret value.
   */
  private final ThemedPasswordField valueField = new ThemedPasswordField();
  
  /**
   * Secret which is edited in this dialog.
   */
  private UserSecretPO editedSecret;
  
  /**
   * The list of existing secrets.
   */
  private List<UserSecretPO> existingSecrets = new ArrayList<UserSecretPO>();
  
  /**
   * The single instance of this dialog.
   */
  private static UserSecretDialog instance;
  
  
  /**
   * Returns The single instance of this dialog.
   * 
   * @return The single instance of this dialog.
   */
  public static UserSecretDialog getInstance() {
    // A single dialog is reused. Its edited secret and list of existing secrets are replaced on
    // every showSecretDialog call.
    if (instance == null) {
      instance = new UserSecretDialog();
    }
    return instance;
  }
    
  /**
   * Constructs a dialog for adding or editing a secret.
   */
  private UserSecretDialog() {
    super(true, 3);
    setTitleTag("Secret");
    JPanel mainPanel = new JPanel(new GridBagLayout());    
    getContentPane().add(mainPanel);

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.WEST;    
    gbc.weightx = 0.0;
    gbc.insets = getDefaultInsets();
    JLabel nameLabel = new JLabel(messages.getString("Name") + ":");
    nameLabel.setLabelFor(nameField);
    mainPanel.add(nameLabel, gbc);
    
    gbc.gridx++;
    gbc.weightx = 1.0;    
    gbc.fill = GridBagConstraints.HORIZONTAL;
    mainPanel.add(nameField, gbc);

    gbc.gridx = 0;
    gbc.gridy++;
    gbc.weightx = 0.0;    
    gbc.fill = GridBagConstraints.NONE;
    JLabel valueLabel = new JLabel(messages.getString("Value") + ":");
    valueLabel.setLabelFor(valueField);
    mainPanel.add(valueLabel, gbc);

    gbc.gridx++;
    gbc.weightx = 1.0;    
    gbc.fill = GridBagConstraints.HORIZONTAL;
    mainPanel.add(valueField, gbc);
   
    // At construction nothing is being edited and the name is empty, so OK starts disabled.
    updateOkButton();
    DocumentListener updateDocListener = new DocumentListener() {
      @Override      
      public void removeUpdate(DocumentEvent e) {
        updateOkButton();
      }
      
      @Override      
      public void insertUpdate(DocumentEvent e) {
        updateOkButton();
      }
      
      // Plain text documents report edits only through insert and remove, so attribute changes are
      // ignored.
      @Override      
      public void changedUpdate(DocumentEvent e) {}
    };
    nameField.getDocument().addDocumentListener(updateDocListener);
    valueField.getDocument().addDocumentListener(updateDocListener);
    
    setMinimumWidthForPack(400);
    pack();
    setResizable(false);
  }

  
  /**
   * Displays the dialog.
   * 
   * @param secret The current secret.
   * @param existingSecrets The existing secrets.
   * 
   * @return The user secret, null if cancel was pressed.
   */
  public UserSecretPO showSecretDialog(UserSecretPO secret, List<UserSecretPO> existingSecrets) {
    editedSecret = secret;
    // A null list becomes an empty one so that updateOkButton can always iterate it.
    this.existingSecrets = existingSecrets != null ? existingSecrets : new ArrayList<UserSecretPO>();
    
    // setText fires the document listeners, which re-run updateOkButton. The two fields above are
    // assigned first so that check sees the current secret and list.
    nameField.setText("");
    valueField.setText("");
    if (secret != null) {
      // When editing, only the name is pre-filled. The stored value is never shown, so the value
      // field starts empty.
      nameField.setText(secret.getName());
    }
    super.setVisible(true);
    UserSecretPO result = null;
    if (getResult() == 1) {
      String name = nameField.getText().trim();
      String value = new String(valueField.getPassword());

      //Secret was edited and the password is left empty, 
      //don't destroy the current value.
      String encryptedValue = null; 
      // When an existing secret is edited and the value is left empty, the stored encrypted value
      // is kept as it is. A new secret cannot reach this point with an empty value, because OK
      // stays disabled.
      if (secret != null && value.isEmpty()) {
        encryptedValue = secret.getEncryptedValue();
      } else {
        encryptedValue = UserSecretsManager.encryptSecret(value);
      }

      result = new UserSecretPO(name, encryptedValue);
    }
    return result;
  }
  
  
  /**
   * Update Ok button state.
   */
  private void updateOkButton() {
    boolean existName = false;
    String name = nameField.getText().trim();
    // Exact, case-sensitive match on the trimmed name. If the caller's list includes the secret
    // being edited, keeping its name unchanged disables OK.
    for (int i = 0; i < existingSecrets.size(); i++) {
      if (existingSecrets.get(i).getName().equals(name)) {
        existName = true;
        break;
      }
    }
    boolean editable = editedSecret != null;
    // When editing, an empty value is accepted because it keeps the old value. A new secret
    // requires at least one character.
    boolean passwordValid = editable || valueField.getPassword().length > 0;
    boolean enable = name.length() > 0 && passwordValid && !existName;
    getOkButton().setEnabled(enable);
  }
  
  
  /**
   * @see ro.dalvetec.ui.application.JBaseDialog#getHelpPageID()
   */
  @Override
  public String getHelpPageID() {
    return "preferences-secrets";
  }
}
