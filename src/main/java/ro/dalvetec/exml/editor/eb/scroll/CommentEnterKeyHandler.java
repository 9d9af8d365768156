package ro.dalvetec.exml.editor.eb.scroll;

import java.awt.event.KeyEvent;

import ro.dalvetec.contentcompletion.editor.CCTextComponent;
import ro.dalvetec.contentcompletion.editor.TextComponentKeyHandler;
import ro.dalvetec.document.ContentDocument;
import ro.dalvetec.exml.editor.markdown.MarkdownEditSupport;
import ro.dalvetec.ui.KeyEventUtil;

/**
 * Handles Enter in the text component by inserting a new line through
 * {@link MarkdownEditSupport} and moving the caret after it.
 */
public class CommentEnterKeyHandler extends TextComponentKeyHandler {

  /**
   * Constructor.
   *
   * @param xmlEditor The XML text component
   */
  public CommentEnterKeyHandler(CCTextComponent xmlEditor) {
    super(xmlEditor);
  }

  /**
   * Handles Enter, passes other events to the component.
   * 
   * @return Always 0.
   */
  @Override
  protected int handleKeyEvent(KeyEvent e) {
    // Only a plain Enter press is handled; any modifier lets the event through. The selection, of
    // length end − start, is replaced by a newline in the document's default delimiter, and the
    // caret goes where the helper says.
    if (e.getKeyChar() == '\n' && e.getID() == KeyEvent.KEY_PRESSED && !KeyEventUtil.hasModifiers(e)) {
      ContentDocument xmlDoc = (ContentDocument) textComponent.getDocument();
      int start = textComponent.getSelectionStart();
      int end = textComponent.getSelectionEnd();
      int caretPosition =
          MarkdownEditSupport.insertNewLine(xmlDoc, start, end - start, xmlDoc.getDefaultLineDelimiter());
      textComponent.setCaretPosition(caretPosition);
      e.consume();
    }
    // Consumed events skip default processing, so Enter never inserts a second newline.
    if (!e.isConsumed()) {
      textComponent.superProcessKeyEvent(e);
    }
    return 0;
  }
}
