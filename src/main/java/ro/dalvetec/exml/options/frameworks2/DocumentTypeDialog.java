/*
 * Edits a document type's name, description and priority in a single shared dialog.
 * editDocumentType loads the type into the fields, stores the other types in others, and shows the
 * dialog. Every change to the name runs checkName, which uses nameProblem against others to show a
 * message and to enable OK. The fields are written back only after OK, and a new type gets a store
 * file beside the given source.
 */
package ro.dalvetec.exml.options.frameworks2;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.net.MalformedURLException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.ui.application.JBaseDialog;

/**
 * The document type editor dialog: the name, description and priority of a document type. New
 * types, duplicates and extensions are edited in place; an edit of an existing type works on a
 * copy, so Cancel leaves the type as it was.
 */
public class DocumentTypeDialog extends JBaseDialog {

  private static final Logger logger = LoggerFactory.getLogger(DocumentTypeDialog.class.getName());

  /**
   * The priority names, by priority (1 to 5).
   */
  private static final String[] PRIORITIES = {"Lowest", "Low", "Normal", "High", "Highest"};

  /**
   * Created on the first getInstance call and then reused, so field state carries over between
   * edits until editDocumentType resets it.
   */
  private static DocumentTypeDialog instance;

  private final JTextField nameField = new JTextField(30);
  private final JTextField descriptionField = new JTextField(30);
  private final JComboBox<String> priorityCombo = new JComboBox<String>();
  /**
   * A single space, rather than empty text, keeps the label's row height when there is no problem
   * to show.
   */
  private final JLabel problemLabel = new JLabel(" ");

  /**
   * The other document types, whose names the edited one must not take.
   */
  private DocumentTypePO[] others = new DocumentTypePO[0];

  /**
   * Constructor.
   */
  private DocumentTypeDialog() {
    super(true, OK_BUTTON | CANCEL_BUTTON);
    setTitle(messages.getString("Document_type"));
    for (String p : PRIORITIES) {
      priorityCombo.addItem(messages.getString(p));
    }
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(3, 3, 3, 3);
    c.anchor = GridBagConstraints.WEST;
    addRow(panel, c, messages.getString("Name") + ":", nameField);
    addRow(panel, c, messages.getString("Description") + ":", descriptionField);
    addRow(panel, c, messages.getString("Priority") + ":", priorityCombo);
    c.gridx = 0;
    // addRow left gridy on the next free row, so the problem label spans both columns below the
    // fields.
    c.gridy++;
    c.gridwidth = 2;
    panel.add(problemLabel, c);
    getContentPane().add(panel);
    // Any insert, removal or attribute change in the name runs the check again, so OK follows the
    // text as it is typed.
    nameField.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        checkName();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        checkName();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        checkName();
      }
    });
    pack();
  }

  /**
   * Places the label in column 0 at its natural size and the field in column 1, stretched and
   * given all extra width. It then moves c to the next row, so the shared constraints carry the
   * row position from one call to the next.
   */
  private static void addRow(JPanel panel, GridBagConstraints c, String label, java.awt.Component field) {
    c.gridx = 0;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0;
    panel.add(new JLabel(label), c);
    c.gridx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1;
    panel.add(field, c);
    c.gridy++;
  }

  /**
   * @return The shared dialog.
   */
  public static synchronized DocumentTypeDialog getInstance() {
    if (instance == null) {
      instance = new DocumentTypeDialog();
    }
    return instance;
  }

  /**
   * Enables OK only for a name that is not empty and that no other document type has.
   */
  private void checkName() {
    String problem = nameProblem(nameField.getText(), others);
    problemLabel.setText(problem != null ? problem : " ");
    setOkButtonEnabled(problem == null);
  }

  /**
   * @param name A document type name.
   * @param others The other document types.
   * @return Why the name cannot be used, <code>null</code> when it can.
   */
  static String nameProblem(String name, DocumentTypePO[] others) {
    if (name == null || name.trim().isEmpty()) {
      return messages.getString("Name_empty");
    }
    for (DocumentTypePO other : others) {
      // The comparison uses the trimmed name, the same form editDocumentType saves, and is case
      // sensitive. So " Docs " clashes with an existing Docs, but docs does not.
      if (name.trim().equals(other.getName())) {
        return messages.getString("Name_exists");
      }
    }
    return null;
  }

  /**
   * Shows the editor for a document type.
   *
   * @param base The document type, <code>null</code> for a new one.
   * @param all All the document types of the table.
   * @param sourceDir The folder (or a file in it) where a new document type is stored,
   *          <code>null</code> to keep it in the options.
   * @param extensionFile The file of the document type an extension extends, <code>null</code> if none.
   * @param edit <code>true</code> to edit an existing type (on a copy).
   * @return The edited document type, <code>null</code> if the dialog was cancelled.
   */
  public DocumentTypePO editDocumentType(DocumentTypePO base, DocumentTypePO[] all, File sourceDir,
      File extensionFile, boolean edit) {
    DocumentTypePO edited;
    if (base == null) {
      edited = new DocumentTypePO();
      edited.setPriority(DocumentTypePO.DEFAULT_PRIORITY);
      edited.setEnabled(true);
    } else {
      // For an edit, changes go to a clone and base stays untouched; otherwise base itself is the
      // object that is changed and returned.
      edited = edit ? (DocumentTypePO) base.clone() : base;
    }
    java.util.List<DocumentTypePO> rest = new java.util.ArrayList<DocumentTypePO>();
    if (all != null) {
      for (DocumentTypePO dt : all) {
        // Comparing by identity leaves out the edited type, so it never clashes with its own name;
        // when base is null, every type counts.
        if (dt != base) {
          rest.add(dt);
        }
      }
    }
    others = rest.toArray(new DocumentTypePO[0]);
    nameField.setText(edited.getName() != null ? edited.getName() : "");
    descriptionField.setText(edited.getDescription() != null ? edited.getDescription() : "");
    int priority = edited.getPriority();
    // Priorities 1 to 5 select index priority - 1, so 4 gives index 3; any other value falls back
    // to index 2, Normal.
    priorityCombo.setSelectedIndex(priority >= 1 && priority <= PRIORITIES.length ? priority - 1 : 2);
    // Runs before the dialog is shown, so the message and OK state match the loaded name and not
    // the previous edit.
    checkName();
    setVisible(true);
    // Nothing has been written to edited yet, so a cancel leaves base unchanged in every mode.
    if (getResult() != RESULT_OK) {
      return null;
    }
    edited.setName(nameField.getText().trim());
    edited.setDescription(descriptionField.getText());
    edited.setPriority(priorityCombo.getSelectedIndex() + 1);
    // extensionFile is the file of the extended type: an extension is not stored in it.
    File target = null;
    // A store file is made only outside edit mode. With sourceDir /x/fw/a.framework, a file, the
    // folder is /x/fw, and the name DocBook gives /x/fw/DocBook.framework.
    if (!edit && sourceDir != null) {
      File dir = sourceDir.isDirectory() ? sourceDir : sourceDir.getParentFile();
      target = new File(dir, edited.getName() + ".framework");
    }
    // The location is set whenever a target was computed. A malformed URL is only logged, and the
    // type is returned without the new location.
    if (target != null && (!edit || edited.getStoreLocation() == null)) {
      try {
        edited.setStoreLocation(URLUtil.correct(target));
      } catch (MalformedURLException e) {
        logger.warn(e, e);
      }
    }
    return edited;
  }
}
