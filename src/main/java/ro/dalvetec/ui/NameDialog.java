/*
 * A BaseDialog with OK and Cancel that holds a label, a name field and a problem line. Every
 * document change reruns check, which asks the validator and turns its message into the problem
 * text and the OK state. Enter in the field acts as OK only while OK is enabled. Callers create
 * the dialog, call configure with the title, texts and validator, then show it and read
 * getEnteredName.
 */
package ro.dalvetec.ui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import ro.dalvetec.ui.application.BaseDialog;

/**
 * A dialog asking for a name. OK is enabled only while the validator accepts the typed name; the
 * reason of a refusal is shown under the field.
 */
public class NameDialog extends BaseDialog {

  /**
   * The label of the field.
   */
  private final JLabel label = new JLabel();

  /**
   * The name field.
   */
  private final JTextField nameField = new JTextField(30);

  /**
   * Shows why the name is refused.
   */
  private final JLabel problem = new JLabel(" ");

  /**
   * Checks the name, may be <code>null</code>.
   */
  private Validator validator;

  /**
   * The help page.
   */
  private String helpPageID;

  /**
   * Constructor.
   */
  protected NameDialog() {
    super(true, OK_BUTTON | CANCEL_BUTTON);
    JPanel panel = new JPanel(new BorderLayout(5, 5));
    panel.add(label, BorderLayout.NORTH);
    panel.add(nameField, BorderLayout.CENTER);
    // The problem label starts as a single space so it keeps a line's height and the dialog does
    // not resize when a message appears.
    panel.add(problem, BorderLayout.SOUTH);
    getContentPane().add(panel);
    nameField.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        check();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        check();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        check();
      }
    });
    nameField.addActionListener(e -> {
      if (getOkButton().isEnabled()) {
        doOk();
      }
    });
  }

  /**
   * @return A new dialog.
   */
  public static NameDialog create() {
    return new NameDialog();
  }

  /**
   * Sets up the dialog before it is shown.
   *
   * @param title The title.
   * @param helpPageID The help page.
   * @param labelText The label of the field.
   * @param initialName The name shown first.
   * @param validator Checks the name, may be <code>null</code>.
   */
  public void configure(String title, String helpPageID, String labelText, String initialName,
      Validator validator) {
    setTitle(title);
    this.helpPageID = helpPageID;
    this.validator = validator;
    label.setText(labelText);
    // The validator is set before the text so the document events of setText already check with
    // it; the explicit check covers a text that does not change, such as empty to empty, which
    // fires no event.
    nameField.setText(initialName);
    nameField.selectAll();
    check();
    pack();
    setLocationRelativeTo(getOwner());
  }

  /**
   * Enables OK after the validator.
   */
  private void check() {
    // Without a validator every name, even an empty one, is accepted.
    String error = validator != null ? validator.validate(nameField.getText()) : null;
    problem.setText(error != null ? error : " ");
    setOkButtonEnabled(error == null);
  }

  /**
   * @return The typed name.
   */
  public String getEnteredName() {
    return nameField.getText();
  }

  @Override
  public String getHelpPageID() {
    return helpPageID;
  }
}
