/*
 * Stand-in for the syntax editor engine (kind 2): the text area of a syntax text page over its
 * document. Key events go through the key handler the subclass creates; the indent prefix hook,
 * the key filter and the validator are kept. It colours no syntax and shows no proposals.
 */
package ro.dalvetec.contentcompletion.editor;

import java.awt.event.KeyEvent;
import java.util.Map;

import ro.dalvetec.document.ContentDocument;
import ro.dalvetec.document.SyntaxDocumentBase;
import ro.dalvetec.exml.editor.validate.TextValidator;

/**
 * The text area of a syntax highlighted text page.
 */
@SuppressWarnings("serial")
public class SyntaxCCEditor extends CCTextArea implements CCEditor.CCEditorProvider {

  /** The options of the editor. */
  private final Map<String, Object> options;
  /** The validator of the text. */
  private final TextValidator validator;
  /** The key handler, created on the first key event. */
  private KeyHandler keyHandler;
  /** The keys passed to the component untouched. */
  private KeyFilter keyFilter;

  /**
   * @param document The edited document.
   * @param options The options of the editor.
   * @param singleLine <code>true</code> for a single line editor (not used by the stand-in).
   * @param lineNumbers <code>true</code> to show line numbers (not used by the stand-in).
   * @param validator The validator of the text.
   */
  public SyntaxCCEditor(ContentDocument document, Map<String, Object> options, boolean singleLine, boolean lineNumbers,
      TextValidator validator) {
    this.options = options;
    this.validator = validator;
    setDocument(document);
  }

  /**
   * @param textComp The text component.
   * @return The key handler of the component.
   */
  protected KeyHandler createKeyHandler(CCTextComponent textComp) {
    return null;
  }

  /**
   * @param doc The document.
   * @param pos The offset where a line is broken.
   * @param newLineChars The kind of line delimiter.
   * @return The text inserted at the start of the new line, <code>null</code> for none.
   */
  protected String getIndentPrefix(SyntaxDocumentBase doc, int pos, byte newLineChars) {
    return null;
  }

  @Override
  public boolean hasCCSupport() {
    return true;
  }

  /**
   * @param keyFilter The keys passed to the component untouched.
   */
  public void setKeyFilter(KeyFilter keyFilter) {
    this.keyFilter = keyFilter;
  }

  /**
   * @return The validator of the text.
   */
  public TextValidator getValidator() {
    return validator;
  }

  /**
   * @return The options of the editor.
   */
  public Map<String, Object> getOptions() {
    return options;
  }

  @Override
  protected void processKeyEvent(KeyEvent e) {
    if (keyHandler == null) {
      keyHandler = createKeyHandler(this);
    }
    boolean filtered = keyFilter != null && e.getKeyCode() <= Byte.MAX_VALUE && keyFilter.accepts((byte) e.getKeyCode());
    if (keyHandler != null && !filtered) {
      keyHandler.processKeyEvent(e);
    } else {
      super.processKeyEvent(e);
    }
  }
}
