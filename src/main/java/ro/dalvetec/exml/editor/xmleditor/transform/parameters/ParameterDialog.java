/*
 * A single reused dialog edits one transformation parameter. init fills the fields from a
 * ParameterDescriptor and shows the dialog; once it returns, getParameterDescriptor gives the
 * result, or null on cancel. doOk rejects an empty name or one taken by another parameter. It then
 * builds an EditedParameter that overrides name, value and description and passes every other
 * property through to the original descriptor. Parameters with a list of possible values are
 * edited in a combo box and others in a text field, whichever one is placed into the shared value
 * panel.
 */
package ro.dalvetec.exml.editor.xmleditor.transform.parameters;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import ro.dalvetec.exml.editor.context.ParameterEditorContext;
import ro.dalvetec.exml.editor.xmleditor.transform.parameters.values.ListParameterValues;
import ro.dalvetec.exml.editor.xmleditor.transform.parameters.values.ValueHolder;
import ro.dalvetec.ui.DocumentContext;
import ro.dalvetec.ui.application.BaseDialog;
import ro.dalvetec.ui.application.ScrollPanel;
import ro.dalvetec.util.editorvars.EditorVariables2;

/**
 * The dialog that edits one transformation parameter: its name, its value and its
 * description. Predefined parameters keep their name; a new name must not be taken by another
 * parameter of the table.
 */
public final class ParameterDialog extends BaseDialog {

  private static final long serialVersionUID = 1L;

  /**
   * The single instance.
   */
  private static ParameterDialog instance;

  private final JTextField nameField = new JTextField(30);
  private final JTextField valueField = new JTextField(30);
  private final JComboBox<String> valueCombo = new JComboBox<>();
  private final JTextArea descriptionArea = new JTextArea(4, 30);
  private final JLabel hintLabel = new JLabel();
  /**
   * Holds either valueCombo or valueField, as chosen by init. doOk reads whichever one is
   * currently inside it.
   */
  private final JPanel valuePanel = new JPanel(new BorderLayout());

  /**
   * The parameter being edited.
   */
  private ParameterDescriptor edited;
  /**
   * The other parameters of the table.
   */
  private ExistingParameters existing;
  /**
   * <code>true</code> for a new parameter.
   */
  private boolean isNew;
  /**
   * The edited values, after OK.
   */
  private ParameterDescriptor result;

  /**
   * @return The single instance.
   */
  public static ParameterDialog getInstance() {
    if (instance == null) {
      instance = new ParameterDialog();
    }
    return instance;
  }

  private ParameterDialog() {
    super(true, OK_BUTTON | CANCEL_BUTTON);
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(3, 11, 3, 11);
    c.anchor = GridBagConstraints.WEST;
    c.gridy = 0;
    // The constraints object is shared. addRow advances gridy after each label and field pair, so
    // rows appear in call order.
    addRow(panel, c, messages.getString("Name"), nameField);
    addRow(panel, c, messages.getString("Value"), valuePanel);
    descriptionArea.setLineWrap(true);
    descriptionArea.setWrapStyleWord(true);
    addRow(panel, c, messages.getString("Description"), new ScrollPanel(descriptionArea));
    // The hint spans both columns on the row after the description, since addRow has already moved
    // gridy past it.
    c.gridx = 0;
    c.gridwidth = 2;
    panel.add(hintLabel, c);
    getContentPane().add(panel, BorderLayout.CENTER);
  }

  private static void addRow(JPanel panel, GridBagConstraints c, String label, JComponent field) {
    // The label column gets no weight or fill and the field column gets weight 1 with horizontal
    // fill, so only fields stretch when the dialog widens.
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    panel.add(new JLabel(label + ":"), c);
    c.gridx = 1;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    panel.add(field, c);
    c.gridy++;
  }

  /**
   * Fills the dialog with a parameter and shows it (modal).
   *
   * @param parameter The parameter to edit.
   * @param isNew <code>true</code> for a new parameter.
   * @param existing The parameters of the table.
   * @param variables Expands the editor variables of values, may be <code>null</code>.
   * @param editorContext The editor context, may be <code>null</code>.
   * @param documentContext The document, may be <code>null</code>.
   */
  public void init(ParameterDescriptor parameter, boolean isNew, ExistingParameters existing,
      EditorVariables2 variables, ParameterEditorContext editorContext, DocumentContext documentContext) {
    this.edited = parameter;
    this.isNew = isNew;
    this.existing = existing;
    // Clearing the previous result means a cancel leaves getParameterDescriptor returning null
    // rather than an earlier edit.
    this.result = null;
    setTitle(messages.getString(isNew ? "New" : "Edit"), isNew ? "New" : "Edit");
    nameField.setText(parameter.getName());
    // A detected or predefined parameter keeps its name.
    nameField.setEditable(isNew || parameter.isNotDetected() && !parameter.isDetected());
    descriptionArea.setText(parameter.getDescription());
    // The panel is emptied on every init because the reused dialog may have shown the other editor
    // for the previous parameter.
    valuePanel.removeAll();
    ValueHolder holder = parameter.getValueHolder();
    // A ListParameterValues with a null possible-values array falls back to the plain text field.
    if (holder instanceof ListParameterValues && ((ListParameterValues) holder).getPossibleValues() != null) {
      // Items from the previous parameter are dropped before the new list is loaded.
      valueCombo.removeAllItems();
      for (String v : ((ListParameterValues) holder).getPossibleValues()) {
        valueCombo.addItem(v);
      }
      // Boolean choices are limited to the listed items; other lists also accept typed text.
      valueCombo.setEditable(!((ListParameterValues) holder).isBoolean());
      // The current value wins over the list's default. For a boolean with no value and default
      // "false", "false" is selected.
      valueCombo.setSelectedItem(parameter.getValue() != null ? parameter.getValue()
          : ((ListParameterValues) holder).getDefaultValue());
      valuePanel.add(valueCombo, BorderLayout.CENTER);
    } else {
      // A null value shows as an empty field, so OK on an untouched field yields "" rather than
      // null.
      valueField.setText(parameter.getValue() != null ? parameter.getValue() : "");
      valuePanel.add(valueField, BorderLayout.CENTER);
    }
    hintLabel.setText(parameter.getHint() != null ? parameter.getHint() : "");
    // The dialog is sized to the editor just inserted before it is shown.
    pack();
    setVisible(true);
  }

  @Override
  public void doOk() {
    // The name is trimmed, so "  p  " is stored as "p" and an all-blank name is rejected.
    String name = nameField.getText().trim();
    if (name.isEmpty()) {
      JOptionPane.showMessageDialog(this, messages.getString("Name_cannot_be_empty"), messages.getString("Edit"),
          JOptionPane.ERROR_MESSAGE);
      return;
    }
    // With no ExistingParameters the duplicate check is skipped. A new parameter passes null, so
    // it may not reuse any listed name.
    if (existing != null && existing.isTaken(name, isNew ? null : edited.getName())) {
      JOptionPane.showMessageDialog(this, messages.getString("Duplicate") + ": " + name, messages.getString("Edit"),
          JOptionPane.ERROR_MESSAGE);
      return;
    }
    // isAncestorOf tells which editor init placed in the panel, so the value is read from the one
    // the user saw.
    String value = valuePanel.isAncestorOf(valueCombo) ? (String) valueCombo.getSelectedItem()
        : valueField.getText();
    // The original descriptor is wrapped, not changed. The value and description are taken
    // untrimmed.
    result = new EditedParameter(edited, name, value, descriptionArea.getText());
    // super.doOk is reached only after both checks pass and result has been set.
    super.doOk();
  }

  /**
   * @return The edited parameter after OK, <code>null</code> otherwise.
   */
  public ParameterDescriptor getParameterDescriptor() {
    return result;
  }

  /**
   * The edited name, value and description over the other properties of the parameter.
   */
  private static class EditedParameter implements ParameterDescriptor {
    /**
     * The descriptor the edit started from. Everything except name, value, description and compare
     * key is read from it.
     */
    private final ParameterDescriptor base;
    private final String name;
    private final String value;
    private final String description;

    EditedParameter(ParameterDescriptor base, String name, String value, String description) {
      this.base = base;
      this.name = name;
      this.value = value;
      this.description = description;
    }

    @Override
    public String getName() {
      return name;
    }

    @Override
    public String getValue() {
      return value;
    }

    @Override
    public String getDescription() {
      return description;
    }

    @Override
    public String getCompareKey() {
      // The compare key follows the new name, so a renamed parameter is matched by its new name
      // rather than the base's key.
      return name;
    }

    @Override
    public ValueHolder getValueHolder() {
      return base.getValueHolder();
    }

    @Override
    public boolean isDetected() {
      return base.isDetected();
    }

    @Override
    public String getClarkNotationHint() {
      return base.getClarkNotationHint();
    }

    @Override
    public String getHint() {
      return base.getHint();
    }

    @Override
    public boolean isNotDetected() {
      return base.isNotDetected();
    }

    @Override
    public boolean isXPathValue() {
      return base.isXPathValue();
    }

    @Override
    public String getGroupName() {
      return base.getGroupName();
    }
  }
}
