/*
 * A single modeless dialog with no owner that takes a search text and a case choice and passes
 * them to FindAllSupport for the searchable last set on it. Callers get the shared instance, set
 * the searchable and optionally the text, then show it. The action reads the field, the checkbox
 * and the searchable only when pressed, so changes made before a press apply to that press.
 */
package ro.dalvetec.find.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ro.dalvetec.find.FindOptions;
import ro.dalvetec.find.SearchableText;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * The Find All dialog: lists all the occurrences of a text in the searchable it was last given.
 */
public class FindAllDialog extends JDialog {

  /**
   * Fetched once when the class loads, so the labels come from whichever I18nManager is installed
   * at that moment; a manager installed later does not change them.
   */
  private static final Translator messages = I18nManager.getTranslator();

  /**
   * The dialog, created on first use.
   */
  private static FindAllDialog instance;

  /**
   * The text to find.
   */
  private final JTextField textField = new JTextField(30);
  /**
   * Case-sensitive search.
   */
  private final JCheckBox caseSensitive = new JCheckBox(messages.getString("Case_sensitive"));
  /**
   * Where the occurrences are searched.
   */
  private SearchableText searchable;

  /**
   * Lists all the occurrences of the text of the dialog.
   */
  private final Action findAllAction = new AbstractAction(messages.getString("Find_all")) {
    @Override
    public void actionPerformed(ActionEvent e) {
      // Pressing the button with no searchable set does nothing. An empty field is also ignored,
      // by FindAllSupport.
      if (searchable != null) {
        // A fresh options object carries only the case choice; every other option keeps its
        // FindOptions default.
        FindOptions options = new FindOptions();
        options.setCaseSensitive(caseSensitive.isSelected());
        FindAllSupport.findAll(searchable, textField.getText(), options);
      }
    }
  };

  /**
   * Constructor.
   */
  private FindAllDialog() {
    // A null frame leaves the dialog without an owner, and false makes it modeless so the editor
    // stays usable while it is open.
    super((java.awt.Frame) null, messages.getString("Find_all"), false);
    JPanel panel = new JPanel(new BorderLayout(5, 5));
    panel.add(new JLabel(messages.getString("Find") + ":"), BorderLayout.WEST);
    panel.add(textField, BorderLayout.CENTER);
    panel.add(caseSensitive, BorderLayout.SOUTH);
    JPanel buttons = new JPanel();
    buttons.add(new JButton(findAllAction));
    getContentPane().add(panel, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    pack();
  }

  /**
   * @return The dialog.
   */
  public static synchronized FindAllDialog getInstance() {
    if (instance == null) {
      instance = new FindAllDialog();
    }
    return instance;
  }

  /**
   * @param text The text to find.
   * @param select <code>true</code> to select it in the field.
   */
  public void setTextToFind(String text, boolean select) {
    textField.setText(text);
    if (select) {
      textField.selectAll();
    }
  }

  /**
   * @param searchable Where the occurrences are searched.
   */
  public void setSearchable(SearchableText searchable) {
    this.searchable = searchable;
  }

  /**
   * @return The action that lists all the occurrences of the text of the dialog.
   */
  public Action getFindAllAction() {
    return findAllAction;
  }
}
