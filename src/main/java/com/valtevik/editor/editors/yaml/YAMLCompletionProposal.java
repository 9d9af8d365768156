package com.valtevik.editor.editors.yaml;

import com.valtevik.editor.editors.support.CompletionProposal;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

import ro.dalvetec.basic.charsequence.CharSequenceUtil;
import ro.dalvetec.contentcompletion.ContentProposal;
import ro.dalvetec.contentcompletion.xml.InsertionSupport;
import ro.dalvetec.document.DocumentIndenter;
import ro.dalvetec.document.SyntaxDocumentBase;
import ro.dalvetec.exml.options.Options;

/**
 * CC Completion proposal.
 */
public class YAMLCompletionProposal extends CompletionProposal {

  /** The list item prefix marker for YAML. */
  private static final String listItemPrefix = "- "; //$NON-NLS-1$

  /**
   * Constructor.
   */
  public YAMLCompletionProposal(ContentProposal proposal, int contextOffset, int prefixLen, Point location,
      char[] usedChars, Image image, SyntaxDocumentBase document, boolean isFirstTextNode, int xmlContextOffset,
      String platformLineSeparator) {
    super(proposal, contextOffset, prefixLen, location, usedChars, image,
        document, isFirstTextNode, xmlContextOffset, platformLineSeparator);
    
  }

  /**
   * Creates the text to be inserted and the caret offset after insertion.
   *
   * @param displayString The string displayed in the popup.
   * @param contextOffset The offset of the user position in the document.
   * @param syntaxDocument The associated document (SyntaxDocument).
   * @param insertionOffset The offset where the text is inserted.
   * @return The text to insert and the caret offset after insertion.
   */
  @Override
  protected InsertionSupport.Insertion createInsertion(String displayString, int contextOffset, SyntaxDocumentBase syntaxDocument, int insertionOffset, boolean isFirstTextNode, int xmlContextOffset, String platformLineSeparator) {
    // The display string is inserted as is with the caret right after it, e.g. "name" at 20 puts
    // the caret at 24; the other arguments are unused.
    return new InsertionSupport.Insertion(displayString, insertionOffset + displayString.length());
  }

 
  @Override
  protected void insertProposal(ContentProposal proposal, IDocument document, int offset, int prefixLen) throws BadLocationException {
    super.insertProposal(proposal, document, offset, prefixLen);
    
    Options options = Options.getInstance();
    // Re-indenting and caret placement below run only when this option is on.
    boolean addRequiredNodes = options.getBooleanProperty("yaml.cc.generate.required.content");
    if (addRequiredNodes) {
      SyntaxDocumentBase npsyntaxDocumentBase = getSyntaxDocument();
      String content = proposal.getInsertString();
      String caretIndicator = "${caret}";
      // End of the inserted text, not counting the caret marker, e.g. offset 10 with "a: ${caret}"
      // (11 chars) gives 10 + 11 - 8 = 13.
      int endOfInsertion = offset + content.length() + (content.contains(caretIndicator) ? -caretIndicator.length() : 0);
      try {
        int line = npsyntaxDocumentBase.getLineOfOffset(offset);
        int nextLine = line + (line < npsyntaxDocumentBase.getLineCount() ? 1 : 0);
        
        CharSequence lineText = npsyntaxDocumentBase.getLineText(line);
        // Continuation lines take the indent of the proposal's line, with any list marker folded
        // back.
        CharSequence indentContent = getIndentWithoutListMarker(lineText.toString());
        int nextLineIndex = npsyntaxDocumentBase.getOffsetOfLineStart(nextLine);        
        
        // Only lines starting inside the inserted text are re-indented; a single-line insertion is
        // left alone.
        if (nextLineIndex < endOfInsertion) {
          int beforeStripWSOffset = endOfInsertion;
          // Re-indenting moves the end of the insertion, so the end is taken from the result of
          // indentLines, minus one.
          endOfInsertion = DocumentIndenter.indentLines(npsyntaxDocumentBase, false, nextLineIndex, beforeStripWSOffset, indentContent.toString())[1] - 1;
        }
      } catch (javax.swing.text.BadLocationException e) {
      }
      
      // Clamped to the document length and stored relative to offset; if a location was rejected
      // above, the unindented end is used.
      this.setCaretOffset(Math.min(endOfInsertion, npsyntaxDocumentBase.getLength()) - offset);
    }
  }
  
  /**
   * @param lineText The line text.
   * @return the line start which does not contain the YAML list item indentation.
   */
  private static CharSequence getIndentWithoutListMarker(String lineText) {
    CharSequence lineWS = CharSequenceUtil.getWSCharsAtStart(lineText);
    int lineSPLen = lineWS.length();
    // A line counts as a list item only with "- " after its indent and at least one more
    // character; for "  - key" with indent size 2 the kept indent is 2 + 2 - 2 = 2 spaces.
    if (lineText.length() > lineSPLen + 2 && listItemPrefix.equals(lineText.substring(lineSPLen, lineSPLen + 2))) {
      int offset = Math.max(0, lineSPLen + 2 - Options.getInstance().getIntegerProperty("editor.indent.size.v9.2"));
      lineWS = lineWS.subSequence(0, offset);
    }
    
    return lineWS;
  }
}
