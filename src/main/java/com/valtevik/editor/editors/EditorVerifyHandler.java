/*
 * Auto-edit step that runs for each key before the text widget applies it. handleVerifyEvent sorts
 * the key into Enter, a quote, or another printable character; when the handler changes the
 * document itself, it sets doit to false so the widget does not insert the key again. Quote
 * handling asks the editor's token marker for the lexer state at the caret and lets subclasses
 * classify states as quote, comment, key or block scalar. Every classifier and newline hook
 * returns false here, so a plain subclass only pairs quotes at word boundaries.
 */
package com.valtevik.editor.editors;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;

import ro.dalvetec.exml.editor.xmleditor.prettyprint.CharClassifier;
import ro.dalvetec.syntaxhighlight.marker.TokenMarker;

/**
 * Auto-edit of the typed text, called before each key reaches the text widget: pairs quotes,
 * completes a closed quoted key, handles Enter (keeping the indent), and starts the completion.
 * The lexer states of the editor's token marker tell the context of the caret.
 */
public abstract class EditorVerifyHandler {

  /**
   * The editor.
   */
  protected final OxygenBaseEditor editor;

  /**
   * <code>true</code> to pair and complete quotes.
   */
  private final boolean closeQuotes;

  /**
   * <code>true</code> to skip over a typed closing character that is already there.
   */
  private final boolean overtypeClosing;

  /**
   * <code>true</code> to handle Enter (hooks and indent).
   */
  private final boolean smartEnter;

  /**
   * Constructor.
   *
   * @param editor The editor.
   * @param closeQuotes <code>true</code> to pair and complete quotes.
   * @param overtypeClosing <code>true</code> to skip over a typed closing quote that is already there.
   * @param smartEnter <code>true</code> to handle Enter.
   */
  public EditorVerifyHandler(OxygenBaseEditor editor, boolean closeQuotes, boolean overtypeClosing, boolean smartEnter) {
    this.editor = editor;
    this.closeQuotes = closeQuotes;
    this.overtypeClosing = overtypeClosing;
    this.smartEnter = smartEnter;
  }

  /**
   * Handles a key typed in the editor. Setting <code>event.doit</code> to false means the handler
   * made the change itself.
   *
   * @param event The verify event.
   */
  public void handleVerifyEvent(VerifyEvent event) {
    // An event already cancelled by another listener, or a read-only editor, is left alone.
    if (!event.doit || !editor.isEditable()) {
      return;
    }
    char ch = event.character;
    if (hasSelection()) {
      // Typing replaces the selection: no auto-edit.
      return;
    }
    if (ch == SWT.CR || ch == SWT.LF) {
      if (smartEnter && handleEnter()) {
        event.doit = false;
      }
    } else if (ch == '"' || ch == '\'') {
      if (closeQuotes && handleQuote(ch)) {
        event.doit = false;
      } else {
        afterCharTyped(ch);
      }
    } else if (ch != 0 && !Character.isISOControl(ch)) {
      afterCharTyped(ch);
    }
  }

  /**
   * @return <code>true</code> when text is selected in the editor.
   */
  private boolean hasSelection() {
    org.eclipse.jface.viewers.ISelectionProvider sp = editor.getSelectionProvider();
    return sp != null && sp.getSelection() instanceof org.eclipse.jface.text.ITextSelection
        && ((org.eclipse.jface.text.ITextSelection) sp.getSelection()).getLength() > 0;
  }

  /**
   * Handles Enter: the newline hooks first, then a newline keeping the indent of the line.
   *
   * @return <code>true</code> when handled.
   */
  protected boolean handleEnter() {
    // Every hook runs, even after one has already handled Enter. The comma hook receives the other
    // four results so it can hold back, and the key is consumed if any hook returned true.
    boolean afterQuote = insertNewlineAfterQuote();
    boolean uList = insertNewlineInUnorderedList();
    boolean oList = insertNewlineInOrderedList();
    boolean table = insertNewlineInTable();
    boolean handled = insertNewlineAfterComma(afterQuote, uList, oList, table);
    return afterQuote || uList || oList || table || handled;
  }

  /**
   * Handles a typed quote.
   *
   * @param ch The quote.
   * @return <code>true</code> when the handler changed the document.
   */
  protected boolean handleQuote(char ch) {
    IDocument doc = editor.getDocument();
    int caret = editor.getCaretPosition();
    int state = getStateAt(doc, caret);
    // Inside comments and block scalars the quote is typed as it is.
    if (isCommentState(state) || isBlockScalarState(state)) {
      return false;
    }
    try {
      IRegion line = doc.getLineInformationOfOffset(caret);
      // The text from the line start to the caret, used to see whether a quote of this kind is
      // still open on the line.
      String before = doc.get(line.getOffset(), caret - line.getOffset());
      boolean nextIsSame = caret < doc.getLength() && doc.getChar(caret) == ch;
      // Example: in a key state, where the line so far reads "a\"b and a double quote is typed,
      // the escaped quote is skipped and one quote stays open, so this quote closes the key.
      if (isKeyState(state) && hasOpenQuote(before, ch)) {
        // The quote closes a quoted key.
        if (nextIsSame && overtypeClosing) {
          // The quote already at the caret is reused by moving over it, so no second quote
          // appears.
          editor.setCaretPosition(caret + 1);
        } else {
          doc.replace(caret, 0, String.valueOf(ch));
          editor.setCaretPosition(caret + 1);
        }
        // Runs after the caret has moved past the closing quote; the default inserts nothing.
        autoCloseQuote(ch, caret, doc, caret + 1);
        afterCharTyped(ch);
        return true;
      }
      if (isQuoteState(state)) {
        // Inside an opened string only overtyping is handled; any other quote goes to the widget
        // unchanged.
        if (nextIsSame && overtypeClosing) {
          editor.setCaretPosition(caret + 1);
          return true;
        }
        return false;
      }
      if (isWordBoundary(editor, caret)) {
        // Outside strings, at a word boundary, a pair is inserted with the caret between the two
        // quotes: typing ' between two spaces gives '' with the caret in the middle.
        doc.replace(caret, 0, String.valueOf(new char[] {ch, ch}));
        editor.setCaretPosition(caret + 1);
        afterStringInserted(String.valueOf(ch));
        return true;
      }
    } catch (BadLocationException e) {
      // Let the widget insert it.
    }
    return false;
  }

  /**
   * @return <code>true</code> when the text holds an unclosed quote of the given kind.
   */
  private static boolean hasOpenQuote(String text, char quote) {
    // Toggles on each quote of the given kind. For double quotes only, a backslash inside an open
    // quote skips the next character. Example with single quotes: 'it''s holds three quotes and so
    // ends open.
    boolean open = false;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (open && c == '\\' && quote == '"') {
        i++;
      } else if (c == quote) {
        open = !open;
      }
    }
    return open;
  }

  /**
   * @return The lexer state at the offset, 0 when the editor has no token marker.
   */
  protected int getStateAt(IDocument doc, int offset) {
    TokenMarker marker = editor.getConfiguration() != null ? editor.getConfiguration().getSupport().getTokenMarker() : null;
    // The marker receives the whole text on each call; with no configuration or no marker the
    // state is 0.
    return marker != null ? marker.getStateAt(doc.get(), offset) : 0;
  }

  /**
   * @param state A lexer state.
   * @return <code>true</code> when the state is inside an opened quote.
   */
  protected boolean isQuoteState(int state) {
    return false;
  }

  /**
   * @param state A lexer state.
   * @return <code>true</code> when the state is inside a comment.
   */
  protected boolean isCommentState(int state) {
    return false;
  }

  /**
   * @param state A lexer state.
   * @return <code>true</code> when the state is in a key.
   */
  public boolean isKeyState(int state) {
    return false;
  }

  /**
   * @param state A lexer state.
   * @return <code>true</code> when the state is inside a block scalar.
   */
  protected boolean isBlockScalarState(int state) {
    return false;
  }

  /**
   * Called after a typed quote that closes a quoted key was inserted. Inserts nothing by default.
   *
   * @param ch The quote.
   * @param offset The offset of the quote.
   * @param document The document.
   * @param end The offset after the quote.
   */
  protected void autoCloseQuote(char ch, int offset, IDocument document, int end) {
    // Nothing by default.
  }

  /**
   * @return <code>true</code> when Enter after a quote was handled; not by default.
   */
  protected boolean insertNewlineAfterQuote() {
    return false;
  }

  /**
   * @return <code>true</code> when Enter in an unordered list was handled; not by default.
   */
  protected boolean insertNewlineInUnorderedList() {
    return false;
  }

  /**
   * @return <code>true</code> when Enter in an ordered list was handled; not by default.
   */
  protected boolean insertNewlineInOrderedList() {
    return false;
  }

  /**
   * @return <code>true</code> when Enter in a table was handled; not by default.
   */
  protected boolean insertNewlineInTable() {
    return false;
  }

  /**
   * Handles Enter after a comma. Not by default.
   *
   * @param handledAsAfterQuote Enter was handled after a quote.
   * @param isHandledByUList Enter was handled in an unordered list.
   * @param isHandledByOList Enter was handled in an ordered list.
   * @param isHandledByTable Enter was handled in a table.
   * @return <code>true</code> when handled.
   */
  protected boolean insertNewlineAfterComma(boolean handledAsAfterQuote, boolean isHandledByUList,
      boolean isHandledByOList, boolean isHandledByTable) {
    return false;
  }

  /**
   * Called after a character was typed.
   *
   * @param ch The character.
   */
  protected void afterCharTyped(char ch) {
    // Nothing by default.
  }

  /**
   * Called after the handler inserted a string.
   *
   * @param text The string.
   */
  protected void afterStringInserted(String text) {
    // Nothing by default.
  }

  /**
   * @param editor The editor.
   * @param offset An offset.
   * @return <code>true</code> when the offset is not inside a word.
   */
  protected boolean isWordBoundary(OxygenBaseEditor editor, int offset) {
    IDocument doc = editor.getDocument();
    try {
      // The start and end of the document count as boundaries, and a bad offset is also treated as
      // a boundary, which allows the pair insertion.
      boolean before = offset == 0 || CharClassifier.isWordSeparator(doc.getChar(offset - 1));
      boolean after = offset >= doc.getLength() || CharClassifier.isWordSeparator(doc.getChar(offset));
      return before && after;
    } catch (BadLocationException e) {
      return true;
    }
  }

  /**
   * @param ch A typed character.
   * @return <code>true</code> when the character should start the content completion.
   */
  public boolean isCompletionTrigger(char ch) {
    // Example: ':' and '[' return true, while a letter returns false.
    return ch == ':' || ch == ' ' || ch == '-' || ch == '[' || ch == '{';
  }
}
