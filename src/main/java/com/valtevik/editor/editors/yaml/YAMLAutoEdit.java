package com.valtevik.editor.editors.yaml;

import com.valtevik.editor.editors.EditorVerifyHandler;
import com.valtevik.editor.editors.OxygenBaseEditor;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.charsequence.CharSequenceUtil;
import ro.dalvetec.exml.editor.xmleditor.prettyprint.CharClassifier;

/**
 * Auto Edit features for YAML documents.
 */
public class YAMLAutoEdit extends EditorVerifyHandler {
  /**
   * Logger for logging.
   */
  private static Logger logger = LoggerFactory.getLogger(YAMLAutoEdit.class);

  
  /**
   * Constructor.
   * 
   * @param textEditor The text editor.
   */
  public YAMLAutoEdit(OxygenBaseEditor textEditor) {
    // the three flags passed to the superclass are not interpreted here.
    super(textEditor, true, true, true);
  }

  /**
   * @params state A state.
   * 
   * @return <code>true</code> if the given state denotes the user has opened a quote in the current text.
   */
  @Override
  protected boolean isQuoteState(int state) {
    return state == 4;
  }

  /**
   * @params state A state.
   * 
   * @return <code>true</code> if the given state denotes the user is currently editing a comment.
   */
  @Override
  protected boolean isCommentState(int state) {
    return state == 5;
  }

  @Override
  public boolean isKeyState(int state) {
    return state == 1;
  }

  /**
   * @params state A state.
   * 
   * @return <code>true</code> if the given state denotes the user is currently editing a block scalar value.
   */
  @Override
  protected boolean isBlockScalarState(int state) {
    return state == 10;
  }

  /**
   * Check if we need to auto close the given quote
   * 
   * @param ch The char to check (a quote char).
   * @param offset The offset of the quote.
   * @param document The document
   * @param end end of the inserted text.
   */
  @Override
  protected void autoCloseQuote(char ch, int offset, IDocument document, int end) {
    // Only double quotes are completed; any other quote character leaves the document unchanged.
    if (ch == '"') {
      // Check if we have to close it (nothing follows on the line).
      // Complete: `: "|"`.
      try {
        int lineNumber = document.getLineOfOffset(end);
        
        int offsetInLine = end - document.getLineInformationOfOffset(end).getOffset();
        IRegion lineInfo = document.getLineInformation(lineNumber);
        String lineText = document.get(lineInfo.getOffset(), lineInfo.getLength());
        if (offsetInLine <= lineText.length()) {
          String restOfLine = lineText.substring(offsetInLine);
          String closeQuote = ": \"\"";
          if (restOfLine.trim().isEmpty()) {
            // Inserts colon, space and an empty quoted value at end, then puts the caret right
            // after the opening quote, e.g. end 10 gives caret 13.
            document.replace(end, 0, closeQuote);
            // Place the caret between the quotes.
            this.editor.setCaretPosition(end + ": \"".length());
          }
        }
      } catch (BadLocationException e) {
        // The error is logged and the document is left as it was.
        logger.error(e, e);
      }
    }
  }

  @Override
  protected boolean insertNewlineAfterComma(boolean handledAsAfterQuote, boolean isHandledByUList, boolean isHandledByOList, boolean isHandledByTable) {
    boolean handled = false;
    // Acts only when no quote, list or table handler has already claimed the newline.
    if (!handledAsAfterQuote && !isHandledByUList && !isHandledByOList && !isHandledByTable) {
      int caret = this.editor.getCaretPosition();
      // At offset 0 there is no preceding character to hold a comma.
      if (caret > 0) {
        IDocument document = this.editor.getDocument();
        try {
          int lineNumber = document.getLineOfOffset(caret);
          
          int offsetInLine = caret - document.getLineInformationOfOffset(caret).getOffset();
          IRegion lineInfo = document.getLineInformation(lineNumber);
          String lineText = document.get(lineInfo.getOffset(), lineInfo.getLength());
          
          String beforePart = lineText.substring(0, offsetInLine);
          String afterPart = lineText.substring(offsetInLine);
          
          // Triggers only for a trailing comma followed by nothing but whitespace on the line.
          if (beforePart.endsWith(",") && afterPart.trim().isEmpty()) {
            CharSequence leadingWs = CharSequenceUtil.getWSCharsAtStart(lineText);
            
            try {
              StringBuilder buf = new StringBuilder();
              // The new line repeats the current line's leading whitespace, so four leading spaces
              // give a newline plus four spaces, with the caret after them.
              buf.append('\n').append(leadingWs);
              document.replace(caret, 0, buf.toString());
              
              this.editor.setCaretPosition(caret + buf.length());
              this.editor.startCC();
            } finally {
              // handled is set even if the replace or caret move throws; the outer catch then
              // swallows that error.
              handled = true;
            }
          }
        } catch (Exception e) {
          // Ignored.
        }
      }
    }
    
    return handled;
  }

  @Override
  protected void afterCharTyped(char ch) {
    // startCC is called after every typed character and every inserted string.
    this.editor.startCC();
  }

  @Override
  protected void afterStringInserted(String text) {
    this.editor.startCC();
  }

  @Override
  protected boolean isWordBoundary(OxygenBaseEditor editor, int offset) {
    // Starts as true, so an offset the document rejects counts as a boundary.
    boolean isWordBoundary = true;
    IDocument doc = editor.getDocument();

    int beginLine = 0;
    try {
      beginLine = doc.getLineOfOffset(offset);
      IRegion lineInfo = doc.getLineInformation(beginLine);
      int lineBeginOffset = lineInfo.getOffset();
      int lineLen = lineInfo.getLength();
      int lineEndOffset = lineBeginOffset + lineLen;
      String stringBefore = doc.get(lineBeginOffset, offset - lineBeginOffset);
      String stringAfter = doc.get(offset, lineEndOffset - offset);


      // Line start and line end count as boundaries; otherwise the neighbouring character must be
      // a separator, and both sides must hold.
      boolean isWordBoundaryBefore =
          stringBefore.isEmpty() || CharClassifier.isWordSeparator(stringBefore.charAt(stringBefore.length() - 1));

      boolean isWordBoundaryAfter =      
          stringAfter.isEmpty() || CharClassifier.isWordSeparator(stringAfter.charAt(0));

      isWordBoundary = isWordBoundaryBefore && isWordBoundaryAfter;
    } catch (BadLocationException e) {
    }

    return isWordBoundary;
  }

}
