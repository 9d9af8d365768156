/*
 * Dialog that lets the user pick a schema location, a schema type and, for Schematron only, a
 * phase, and turns the choice into a SchemaSelection. Two parallel arrays map each combo index to
 * a schema type code, and setSelection and getSelectedType convert in opposite directions through
 * them. setCandidateLocation should be called before getSelection or showDialog, because relative
 * locations are resolved against that document. showDialog reads the result after setVisible
 * returns and only builds a selection on OK.
 */
package ro.dalvetec.exml.project.schema;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ro.dalvetec.ui.FileChooserPanel;
import ro.dalvetec.ui.application.BaseDialog;

/**
 * The "Validate with" dialog: the schema to validate the current document against, its type
 * and, for Schematron, the phase. A relative location is taken against the document.
 */
public class ExternalSchemaChooser extends BaseDialog {

  /**
   * The schema types offered, with their codes.
   */
  private static final String[] TYPE_NAMES = {
      "XML Schema", "DTD", "Relax NG XML syntax", "Relax NG compact syntax", "NVDL", "Schematron", "JSON Schema"};

  /**
   * The codes of {@link #TYPE_NAMES}.
   */
  private static final int[] TYPE_CODES = {2, 1, 4, 3, 9, 7, 10};

  /**
   * The schema location.
   */
  private final FileChooserPanel schemaChooser = new FileChooserPanel(null, null, false, "external.schema");

  /**
   * The schema type.
   */
  private final JComboBox<String> typeCombo = new JComboBox<String>(TYPE_NAMES);

  /**
   * The Schematron phase.
   */
  private final JTextField phaseField = new JTextField(20);

  /**
   * The document, the base of relative schema locations, <code>null</code> if not known.
   */
  private URL candidateLocation;

  /**
   * Constructor.
   */
  public ExternalSchemaChooser() {
    super(true, OK_BUTTON | CANCEL_BUTTON);
    setTitle(messages.getString("Validate_with"));
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(3, 3, 3, 3);
    c.anchor = GridBagConstraints.WEST;
    // Row 0 holds the location chooser across both columns, stretched horizontally; rows 1 and 2
    // each hold a label in column 0 and its field in column 1, without stretching.
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 2;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1;
    panel.add(schemaChooser, c);
    c.gridwidth = 1;
    c.gridy++;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    panel.add(new JLabel(messages.getString("Schema_type")), c);
    c.gridx = 1;
    panel.add(typeCombo, c);
    c.gridx = 0;
    c.gridy++;
    panel.add(new JLabel(messages.getString("Phase")), c);
    c.gridx = 1;
    panel.add(phaseField, c);
    // The phase field is enabled only for code 7, the Schematron entry at index 5; it starts
    // disabled because the first entry selected is XML Schema.
    typeCombo.addActionListener(e -> phaseField.setEnabled(getSelectedType() == 7));
    phaseField.setEnabled(false);
    getContentPane().add(panel);
    pack();
  }

  /**
   * @param location The document, the base of relative schema locations.
   */
  public void setCandidateLocation(URL location) {
    this.candidateLocation = location;
  }

  /**
   * @return The code of the selected schema type.
   */
  private int getSelectedType() {
    int index = typeCombo.getSelectedIndex();
    // With no selection (index -1) the first code, 2, is used.
    return index >= 0 ? TYPE_CODES[index] : TYPE_CODES[0];
  }

  /**
   * @param location The schema location shown.
   * @param type The code of the schema type shown.
   * @param phase The Schematron phase shown, may be <code>null</code>.
   */
  public void setSelection(String location, int type, String phase) {
    schemaChooser.setFileLocation(location);
    // An unknown type code leaves the combo unchanged. Selection goes through the combo, so the
    // listener set in the constructor keeps the phase field's enabled state in step.
    for (int i = 0; i < TYPE_CODES.length; i++) {
      if (TYPE_CODES[i] == type) {
        typeCombo.setSelectedIndex(i);
      }
    }
    phaseField.setText(phase != null ? phase : "");
  }

  /**
   * @return The selection as the dialog holds it, <code>null</code> if no location was given.
   */
  public SchemaSelection getSelection() {
    String location = schemaChooser.getFileLocation();
    if (location == null || location.trim().isEmpty()) {
      return null;
    }
    location = location.trim();
    if (candidateLocation != null) {
      try {
        // A relative location is resolved against the document; for example "s.xsd" against
        // file:/p/doc.xml gives file:/p/s.xsd, while an absolute location is kept as it stands.
        location = new URL(candidateLocation, location).toExternalForm();
      } catch (MalformedURLException e) {
        // Kept as typed: reported when the schema is read.
      }
    }
    int type = getSelectedType();
    // A phase is passed only for Schematron, and a blank phase becomes null.
    String phase = type == 7 && !phaseField.getText().trim().isEmpty() ? phaseField.getText().trim() : null;
    return new SchemaSelection(location, type, phase);
  }

  /**
   * Shows the dialog and waits for the user.
   *
   * @return The chosen schema, <code>null</code> if the user cancelled or gave no location.
   */
  public SchemaSelection showDialog() {
    setVisible(true);
    // A cancelled dialog and an OK with no location both give null.
    return getResult() == RESULT_OK ? getSelection() : null;
  }

  @Override
  public String getHelpPageID() {
    return "validating-documents";
  }
}
