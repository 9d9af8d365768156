/*
 * Listens to the caret of a Markdown page's text area. On each move it turns the caret offset into
 * a line and a 1-based column and writes them into the status of the parent editor. The
 * constructor registers the handler, so creating it is all a caller needs to do.
 */
package ro.dalvetec.exml.editor.eb.scroll;

import java.text.MessageFormat;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;

import ro.dalvetec.document.SyntaxDocumentBase;
import ro.dalvetec.exml.editor.BaseEditor;
import ro.dalvetec.exml.editor.EditorStatus;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * Shows the caret line and column of the Markdown page in the status of its editor.
 */
class MarkdownStatusHandler implements CaretListener {

  /** Translator for messages. */
  private static final Translator messages = I18nManager.getTranslator();

  /** The page. */
  private final MarkdownEditorPage page;

  /**
   * @param page The page; the handler follows the caret of its text area.
   */
  MarkdownStatusHandler(MarkdownEditorPage page) {
    this.page = page;
    page.getTextEditor().addCaretListener(this);
  }

  @Override
  public void caretUpdate(CaretEvent e) {
    // Only a BaseEditor parent has a status to set; for any other parent the caret move is
    // ignored.
    if (page.getParentEditor() instanceof BaseEditor) {
      SyntaxDocumentBase doc = page.getSourceDocument();
      try {
        int line = doc.getLineOfOffset(e.getDot());
        // The column counts from 1: a caret at offset 12 on a line starting at offset 10 gives
        // column 3; the line is passed on as the document returns it.
        int column = e.getDot() - doc.getOffsetOfLineStart(line) + 1;
        ((BaseEditor) page.getParentEditor()).setStatus(new EditorStatus(
            MessageFormat.format(messages.getString("Line_column"), line, column)));
      } catch (BadLocationException ex) {
        // The caret is always in the document.
      }
    }
  }
}
