/*
 * Combo whose list cells and editor text both come from getDisplayString, so a subclass changes
 * what items look like by overriding that one method. The editor's text field is kept so callers
 * can read or set the typed text directly. Pressing Enter there runs the action given to the
 * constructor, with the combo as the event source.
 */
package ro.dalvetec.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * An editable combo box whose items are shown by {@link #getDisplayString(Object)}. Enter in the
 * editor runs the action given at creation.
 */
public class ActionComboBox extends JComboBox<Object> {

  /**
   * The editor of the combo.
   */
  private final JTextField textField;

  /**
   * Constructor.
   *
   * @param enterAction The action run when Enter is pressed in the editor, may be
   *          <code>null</code>.
   */
  public ActionComboBox(final Action enterAction) {
    setEditable(true);
    // The editor also goes through getDisplayString, so a selected item shows in the editor
    // exactly as it appears in the list.
    setEditor(new BasicComboBoxEditor() {
      @Override
      public void setItem(Object anObject) {
        super.setItem(anObject == null ? null : getDisplayString(anObject));
      }
    });
    // The cast holds because BasicComboBoxEditor uses a JTextField as its component.
    textField = (JTextField) getEditor().getEditorComponent();
    setRenderer(new BasicComboBoxRenderer() {
      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index,
          boolean isSelected, boolean cellHasFocus) {
        return super.getListCellRendererComponent(list, value == null ? null : getDisplayString(value),
            index, isSelected, cellHasFocus);
      }
    });
    if (enterAction != null) {
      // The event's command is read from the action's ACTION_COMMAND_KEY each time Enter is
      // pressed, so it may be null.
      textField.addActionListener(e -> enterAction.actionPerformed(
          new ActionEvent(ActionComboBox.this, ActionEvent.ACTION_PERFORMED,
              (String) enterAction.getValue(Action.ACTION_COMMAND_KEY))));
    }
  }

  /**
   * @param o An item.
   * @return The text shown for the item.
   */
  protected String getDisplayString(Object o) {
    // Both the editor and the renderer call this method, so one override changes both.
    return o == null ? "" : o.toString();
  }

  /**
   * @return The text of the editor.
   */
  public String getComboText() {
    return textField.getText();
  }

  /**
   * @param text The text put in the editor.
   */
  public void setComboText(String text) {
    textField.setText(text);
  }

  /**
   * @return The editor text field.
   */
  public JTextField getTextField() {
    return textField;
  }
}
