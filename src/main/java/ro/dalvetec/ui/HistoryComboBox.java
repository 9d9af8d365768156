/*
 * An editable string combo whose items are either the history stored in Options under historyKey
 * or, when there is none, the default choices. commitToHistory is the only place the history
 * grows: it puts the editor text first, keeps the other items behind it up to 15, rebuilds the
 * list and writes it to Options, where another box with the same key can pick it up through
 * refreshState. Enter in the editor runs the given action through a key listener.
 */
package ro.dalvetec.ui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

import ro.dalvetec.exml.options.Options;

/**
 * An editable combo box remembering the values it was used with. The history is kept in the
 * options under a key; the first default choice is the reset value. Pressing Enter in the editor
 * runs the action.
 */
public class HistoryComboBox extends JComboBox<String> {

  /**
   * The maximum number of remembered values.
   */
  private static final int MAX_HISTORY = 15;

  /**
   * The options key of the history, <code>null</code> for none.
   */
  private final String historyKey;
  /**
   * The default choices.
   */
  private final String[] defaultChoices;
  /**
   * The label of the field.
   */
  private String fieldLabel;

  /**
   * Constructor.
   *
   * @param action Run when Enter is pressed in the editor, may be <code>null</code>.
   * @param historyKey The options key of the history, may be <code>null</code>.
   * @param defaultChoices The choices offered when there is no history; the first one is the
   *          initial value.
   */
  public HistoryComboBox(Action action, String historyKey, String[] defaultChoices) {
    this.historyKey = historyKey;
    // A null array becomes empty, so resetValue and the item setup never need a null check.
    this.defaultChoices = defaultChoices != null ? defaultChoices : new String[0];
    setEditable(true);
    String[] history = historyKey != null ? Options.getInstance().getStringArrayProperty(historyKey) : null;
    // A stored non-empty history replaces the defaults entirely; the two lists are never merged.
    String[] items = history != null && history.length > 0 ? history : this.defaultChoices;
    for (String item : items) {
      addItem(item);
    }
    // Selecting the first item puts it into the editor; with no items the editor stays empty.
    if (items.length > 0) {
      setSelectedIndex(0);
    }
    if (action != null) {
      ((JTextComponent) getEditor().getEditorComponent()).addKeyListener(new java.awt.event.KeyAdapter() {
        @Override
        public void keyPressed(java.awt.event.KeyEvent e) {
          if (e.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
            // The action gets an ActionEvent whose source is this combo and whose command is
            // "history", on the key press itself.
            action.actionPerformed(new java.awt.event.ActionEvent(HistoryComboBox.this,
                java.awt.event.ActionEvent.ACTION_PERFORMED, "history"));
          }
        }
      });
    }
  }

  /**
   * @param label The label of the field (its accessible name).
   */
  public void setFieldLabel(String label) {
    this.fieldLabel = label;
    getAccessibleContext().setAccessibleName(label);
  }

  /**
   * @return The label of the field.
   */
  public String getFieldLabel() {
    return fieldLabel;
  }

  /**
   * @return The text in the editor.
   */
  public String getText() {
    return ((JTextComponent) getEditor().getEditorComponent()).getText();
  }

  /**
   * Moves the current text to the top of the history and stores the history.
   */
  public void commitToHistory() {
    String text = getText();
    List<String> values = new ArrayList<>();
    values.add(text);
    for (int i = 0; i < getItemCount(); i++) {
      String item = getItemAt(i);
      // Example: items [a, b, c] and text b give [b, a, c]; the text is never repeated, and the
      // list is cut at MAX_HISTORY entries, the text included.
      if (!item.equals(text) && values.size() < MAX_HISTORY) {
        values.add(item);
      }
    }
    removeAllItems();
    for (String v : values) {
      addItem(v);
    }
    // Rebuilding the items changes the selection, so index 0 is selected again to show the
    // committed text.
    setSelectedIndex(0);
    if (historyKey != null) {
      // Without a key the reordered list lives only in this box.
      Options.getInstance().setStringArrayProperty(historyKey, values.toArray(new String[0]));
    }
  }

  /**
   * Puts back the first default choice.
   */
  public void resetValue() {
    // Only the editor text changes, to the first default or to an empty string when there are
    // none; the items and the stored history stay as they are.
    String value = defaultChoices.length > 0 ? defaultChoices[0] : "";
    ((JTextComponent) getEditor().getEditorComponent()).setText(value);
  }

  /**
   * @return The editor of the combo box.
   */
  public ComboBoxEditor getComboEditor() {
    return getEditor();
  }

  /**
   * Reloads the history from the options (after another window changed it), keeping the text.
   */
  public void refreshState() {
    if (historyKey == null) {
      return;
    }
    // Replacing the items changes the selection and with it the editor text, so the text is saved
    // here and put back at the end.
    String text = getText();
    String[] history = Options.getInstance().getStringArrayProperty(historyKey);
    // A missing or empty stored history keeps the current items.
    if (history != null && history.length > 0) {
      removeAllItems();
      for (String item : history) {
        addItem(item);
      }
    }
    ((JTextComponent) getEditor().getEditorComponent()).setText(text);
  }

  /**
   * @param combo A history combo box.
   * @return The editing support of its text field.
   */
  public static EditSupport getEditSupport(HistoryComboBox combo) {
    return new EditSupport(combo);
  }

  /**
   * Starts editing the text of a history combo box.
   */
  public static final class EditSupport {
    private final HistoryComboBox combo;

    private EditSupport(HistoryComboBox combo) {
      this.combo = combo;
    }

    /**
     * Focuses the text field and selects its text, so typing replaces it.
     */
    public void startEditing() {
      // The editor component is cast to a text component, as in the other methods of this class.
      JTextComponent field = (JTextComponent) combo.getEditor().getEditorComponent();
      field.requestFocusInWindow();
      field.selectAll();
    }
  }
}
