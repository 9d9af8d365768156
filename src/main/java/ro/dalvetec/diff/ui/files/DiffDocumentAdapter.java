/*
 * Exposes the text of an Author page's document model through the DiffDocument interface that the
 * comparison reads. Length and content are fetched from the controller's model on every call, so
 * they follow later edits. The viewport and indent options are only stored here and handed back to
 * callers.
 */
package ro.dalvetec.diff.ui.files;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import ro.dalvetec.diff.DiffDocument;
import ro.dalvetec.ecss.component.TagModel;
import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.exml.editor.indent.IndentOptions;

/**
 * The content of an Author page, as the comparison reads it: the text of its document model.
 */
public class DiffDocumentAdapter implements DiffDocument {

  /**
   * The view of the page.
   */
  private final TagModel viewport;
  /**
   * The controller of the document.
   */
  private final AuthorDocumentController2 controller;
  /**
   * How the serialized content is indented.
   */
  private final IndentOptions indentOptions;

  /**
   * @param viewport The view of the page.
   * @param controller The controller of the document.
   * @param indentOptions How the serialized content is indented.
   */
  public DiffDocumentAdapter(TagModel viewport, AuthorDocumentController2 controller, IndentOptions indentOptions) {
    this.viewport = viewport;
    this.controller = controller;
    this.indentOptions = indentOptions;
  }

  /**
   * @return The text of the document model.
   */
  private Document getTextDocument() {
    // The text document is looked up through the controller each time rather than cached, so a
    // model replaced by the controller is picked up.
    return controller.getModel().getTextDocument();
  }

  @Override
  public int getLength() {
    return getTextDocument().getLength();
  }

  @Override
  public CharSequence getContent(int startOffset, int endOffset) throws BadLocationException {
    // DiffDocument uses start and end offsets while Swing uses a start and a length; for example,
    // a range from 10 to 25 reads 15 characters from offset 10.
    return getTextDocument().getText(startOffset, endOffset - startOffset);
  }

  /**
   * @return The view of the page.
   */
  public TagModel getViewport() {
    return viewport;
  }

  /**
   * @return How the serialized content is indented.
   */
  public IndentOptions getIndentOptions() {
    return indentOptions;
  }
}
