/*
 * Puts a label to the left of an XPathEditor and runs an optional listener when the expression
 * changes, either on Enter in the field (its action event) or on setXPath with notify set.
 */
package ro.dalvetec.xml.xpath;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A labelled XPath field; a change of the expression is reported to its listener.
 */
public class XPathPanel extends JPanel {

  private final XPathEditor editor;
  private final Runnable changeListener;

  /**
   * Constructor.
   *
   * @param label The label.
   * @param editor The field.
   * @param changeListener Run when the expression changes, may be <code>null</code>.
   */
  public XPathPanel(String label, XPathEditor editor, Runnable changeListener) {
    super(new BorderLayout(5, 0));
    this.editor = editor;
    this.changeListener = changeListener;
    add(new JLabel(label), BorderLayout.WEST);
    add(editor, BorderLayout.CENTER);
    if (changeListener != null) {
      // The action event fires on Enter, so plain typing does not run the listener, and with a
      // null listener nothing is registered.
      editor.addActionListener(e -> changeListener.run());
    }
  }

  /**
   * @return The expression.
   */
  public String getXPath() {
    return editor.getXPath();
  }

  /**
   * @param xpath The expression.
   * @param notify <code>true</code> to report the change.
   */
  public void setXPath(String xpath, boolean notify) {
    // setText fires no action event, so the listener runs only through the notify branch below.
    editor.setText(xpath);
    if (notify && changeListener != null) {
      changeListener.run();
    }
  }
}
