/*
 * Turns every document change, whether an insert, a removal or an attribute change, into one
 * ActionEvent for a single ActionListener, so code written for buttons can react to edits.
 */
package ro.dalvetec.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Runs an action listener on each change of a document.
 */
public class DocumentActionAdapter implements DocumentListener {

  /**
   * The listener run on the changes.
   */
  private final ActionListener listener;

  /**
   * Constructor.
   *
   * @param listener The listener run on the changes.
   */
  public DocumentActionAdapter(ActionListener listener) {
    this.listener = listener;
  }

  @Override
  public void insertUpdate(DocumentEvent e) {
    fire(e);
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    fire(e);
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
    fire(e);
  }

  /**
   * Runs the listener.
   */
  private void fire(DocumentEvent e) {
    // The event's source is the changed document and its command is always "documentChanged"; the
    // listener runs during the document's own notification, so it must not change that same
    // document, which Swing rejects.
    listener.actionPerformed(new ActionEvent(e.getDocument(), ActionEvent.ACTION_PERFORMED, "documentChanged"));
  }
}
