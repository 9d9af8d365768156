/*
 * Stand-in for the syntax-highlighting text-page engine (kind 2): the text component of a Text page
 * with the scroll pane that holds it. It is a plain JTextArea: no content completion, colours or
 * folding.
 */
package ro.dalvetec.contentcompletion.editor;

import javax.swing.JTextArea;
import javax.swing.text.Document;

import ro.dalvetec.ui.application.ScrollPanel;

/**
 * The text component of a Text page.
 */
public class ContentCompletionComponent extends JTextArea {
  private static final long serialVersionUID = 1L;

  /** The scroll pane that holds the component. */
  public ScrollPanel scrollPane;

  /**
   * @param document The document shown.
   */
  public ContentCompletionComponent(Document document) {
    super(document);
  }
}
