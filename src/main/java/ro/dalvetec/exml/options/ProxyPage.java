/*
 * Lists the user secrets by name, with New and Edit buttons that open the secret dialog.
 * initComponents builds the list and the buttons, then loads the stored secrets through
 * readPreferences. savePreferences writes the list model back under user.secrets. Adding and
 * editing change only the model until savePreferences runs.
 */
package ro.dalvetec.exml.options;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ro.dalvetec.options.OptionsTreeNode;
import ro.dalvetec.util.editorvars.UserSecretPO;

/**
 * The preferences page "Secrets": the user secrets (for <code>${secret(name)}</code>), listed by
 * name, added and edited in the secret dialog.
 */
public class ProxyPage extends OptionsTreeNode {
  /**
   * The secrets.
   */
  private final DefaultListModel<UserSecretPO> secrets = new DefaultListModel<UserSecretPO>();

  /**
   * The list of the secrets.
   */
  private final JList<UserSecretPO> list = new JList<UserSecretPO>(secrets);

  /**
   * Constructor.
   */
  public ProxyPage() {
    super(translator.getString("Secrets"), "key.secrets.option.pane");
  }

  @Override
  protected void initComponents() {
    // The renderer gives a new default renderer the secret's name rather than the object, so each
    // row shows only the name.
    list.setCellRenderer((l, value, index, selected, focus) -> new DefaultListCellRenderer()
        .getListCellRendererComponent(l, value.getName(), index, selected, focus));
    addComponent(new JScrollPane(list), GridBagConstraints.REMAINDER, GridBagConstraints.BOTH, 0, 0);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    JButton newButton = new JButton(translator.getString("New"));
    newButton.addActionListener(e -> edit(null));
    buttons.add(newButton);
    JButton editButton = new JButton(translator.getString("Edit"));
    // Edit does nothing when no row is selected.
    editButton.addActionListener(e -> {
      if (list.getSelectedValue() != null) {
        edit(list.getSelectedValue());
      }
    });
    buttons.add(editButton);
    addComponent(buttons, GridBagConstraints.REMAINDER, GridBagConstraints.HORIZONTAL, 7, 0);
    readPreferences();
  }

  /**
   * Adds a secret, or edits one, in the secret dialog: the names of the other secrets are taken.
   *
   * @param secret The secret edited, <code>null</code> for a new one.
   */
  private void edit(UserSecretPO secret) {
    // The names the dialog refuses come from every secret except the one being edited. With null,
    // remove finds nothing, so a new secret is checked against all of them.
    List<UserSecretPO> others = Collections.list(secrets.elements());
    others.remove(secret);
    UserSecretPO result = UserSecretDialog.getInstance().showSecretDialog(secret, others);
    // A null result changes nothing. An edited secret is replaced at its index, keeping its
    // position; a new one goes at the end.
    if (result != null && secret != null) {
      secrets.set(secrets.indexOf(secret), result);
    } else if (result != null) {
      secrets.addElement(result);
    }
  }

  @Override
  protected void readPreferences() {
    secrets.clear();
    // The list is cleared first, so reading again never doubles the entries. A missing property
    // gives null and leaves the list empty.
    Object[] stored = preferences.getObjectArrayProperty("user.secrets", UserSecretPO.class);
    for (int i = 0; stored != null && i < stored.length; i++) {
      secrets.addElement((UserSecretPO) stored[i]);
    }
  }

  @Override
  protected void savePreferences() {
    // The array keeps the order the list shows.
    UserSecretPO[] stored = Collections.list(secrets.elements()).toArray(new UserSecretPO[0]);
    // No secrets are stored as null, as the other list pages do.
    preferences.setObjectArrayProperty("user.secrets", stored.length > 0 ? stored : null);
  }
}
