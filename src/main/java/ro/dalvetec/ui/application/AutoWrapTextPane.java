/*
 * Text area that wraps lines at word boundaries, created empty or with a given text.
 */
package ro.dalvetec.ui.application;

import javax.swing.JTextArea;

/**
 * A text area that wraps its lines at word boundaries.
 */
public class AutoWrapTextPane extends JTextArea {

  /**
   * Creates an empty text pane.
   */
  public AutoWrapTextPane() {
    // The empty case goes through the other constructor, so both get the wrapping.
    this("");
  }

  /**
   * Creates a text pane.
   *
   * @param text The text.
   */
  public AutoWrapTextPane(String text) {
    super(text);
    setLineWrap(true);
    setWrapStyleWord(true);
  }
}
