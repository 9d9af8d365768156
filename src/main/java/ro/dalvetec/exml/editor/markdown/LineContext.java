package ro.dalvetec.exml.editor.markdown;

import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.document.SyntaxDocumentBase;

/**
 * Content in the line that contains the caret.
 */
public class LineContext extends CaretAnchor {
  private static final Logger logger= LoggerFactory.getLogger(LineContext.class);
  
  /**
   * Constructs a context at the specified position.
   * @param offset Caret position.
   * @param doc The document.
   */
  public LineContext(int offset, SyntaxDocumentBase doc) {
    super(offset);
    try {
      adjustToLineStart(doc);
      // If adjustToLineStart moved up from an empty line, the caret lies past the end of that
      // earlier line. The whole line then becomes the text before and caretChar stays null.
      int enterPt= offset - doc.getOffsetOfLineStart(line);
      CharSequence start= "";
      Character caretChar= null;
      CharSequence lineText= doc.getLineText(line);
      int len= lineText.length();
      // For an empty line, or a caret at or after the line end, there is no caret character.
      if(len > 0 && enterPt >= 0) {
        if(len > enterPt) {
          start= lineText.subSequence(0, enterPt);
          caretChar= lineText.charAt(enterPt);
        }
        else {
          start= lineText;
        }
      }
      this.lineText= lineText;
      textBefore= start;
      this.caretChar= caretChar;
    }
    catch(BadLocationException ex) {
      if(logger.isDebugEnabled()) {
        logger.debug(ex.getMessage(), ex);
      }
    }
  }

  /**
   * Constructs a context at the specified position.
   * @param minLine The lowest line number to group with the current line during context scan.
   * @param offset Caret position.
   * @param doc The document.
   */
  public LineContext(int minLine, int offset, SyntaxDocumentBase doc) {
    super(offset);
    try {
      adjustToLineStart(doc);
      int startLine= line;
      // The first line is reset to minLine. It moves down again only if an empty line stops the
      // scan.
      line= minLine;
      StringBuilder textBuff= new StringBuilder();
      Character caretChar= null;
      CharSequence text= doc.getLineText(startLine);
      int enterPt= offset - doc.getOffsetOfLineStart(startLine);
      int len= text.length();
      // The text on the caret line.
      if(len > 0 && enterPt >= 0) {
        if(len > enterPt) {
          textBuff.append(text.subSequence(0, enterPt));
          caretChar= text.charAt(enterPt);
        }
        else {
          textBuff.append(text);
        }
      }
      // Add one line at a time from bottom up.
      int candidate= startLine - 1;
      while(candidate >= minLine) {
        String contextLine= doc.getLineText(candidate).toString();
        if(contextLine.isEmpty()) {
          // Stop at an empty line; the line below it becomes the first context line.
          line= candidate + 1;
          break;
        }
        // Lines above are prepended, each followed by one space. E.g. lines "a", "b" and caret
        // text "c" give "a b c".
        textBuff.insert(0, ' ').insert(0, contextLine);
        candidate--;
      }
      textBefore= textBuff.toString();
      this.caretChar= caretChar;
      // lineText is the text before the caret plus the rest of the caret line.
      if(len > enterPt) {
        textBuff.append(text.subSequence(enterPt, len));
      }
      lineText= textBuff.toString();
    }
    catch(BadLocationException ex) {
      if(logger.isDebugEnabled()) {
        logger.debug(ex.getMessage(), ex);
      }
    }
  }

  /**
   * Skips backwards over empty lines in case the caret is in an empty line.
   * @param doc The document.
   * @throws BadLocationException  If the illegal offset is specified in finding the nearest non-empty line.
   */
  private void adjustToLineStart(SyntaxDocumentBase doc) throws BadLocationException {
    int currentLine= doc.getLineOfOffset(offset);
    CharSequence lineText= doc.getLineText(currentLine);
    boolean atStart= false;
    // Never steps above line 1, even if every line up to it is empty.
    while(lineText.length() == 0 && currentLine > 1) {
      currentLine--;
      lineText= doc.getLineText(currentLine);
      atStart= true;
    }
    line= currentLine;
    // AFTER marks a caret that was moved up from an empty line.
    side= atStart ? Side.AFTER : Side.INSIDE;
  }
}
