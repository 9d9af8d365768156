package com.valtevik.editor.editors.fold;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Display;

import ro.dalvetec.exml.editor.xmleditor.prettyprint.CharClassifier;

/**
 * Base class for the 'newline' folding mode controller.
 * 
 *
 */
public abstract class WhitespaceFoldingManager extends FoldingManagerBase {
  
  /**
   * Listener for newline changes. 
   */
  private NewlineChangeListener newlineListener = new NewlineChangeListener();

  /**
   * Document listener that reacts to newline changes.
   */
  private class NewlineChangeListener extends com.valtevik.editor.document.InhibitableDocumentListener {
    /**
     * Controlled by before/after document changed. Holds whether document
     * annotations need an update
     */
    boolean needsUpdate = false;
    
    /**
     * The number of lines in the document. 
     */
    int lineCount = 0;
    
    @Override
    protected void beforeDocumentChanged(DocumentEvent event) {
      // Reset on every event so that a flag left over from the previous edit cannot trigger a
      // refresh.
      needsUpdate = false;
      // detect whether annotations are affected
      lineCount = event.fDocument.getNumberOfLines();
      // The replaced text is only readable before the change, so a removed line break is caught
      // here.
      if (event.getLength() > 0) {
        try {
          // detect whether replaced text contained newline
          needsUpdate = containsLineBreak(event.fDocument.get(event.fOffset, event.fLength));
        } catch (BadLocationException e) { // (shouldn't happen)
          // nothing to do
        }
      }

      // An edit preceded only by whitespace on its line always triggers a refresh.
      if (!needsUpdate 
          && isLineBlankBefore(event.fDocument, event.fOffset)) {
        needsUpdate = true;
      }
    }

    @Override
    public void documentChanged(DocumentEvent event) {
      if (editor == null) {
        return;
      }

      // containsLineBreak(null) is false, so a pure deletion refreshes only through the
      // before-change checks or a changed line count.
      if (!needsUpdate) {
        // detect whether new text contains newline
        needsUpdate = containsLineBreak(event.fText);
      }
      // detect newline modification
      if (event.getDocument().getNumberOfLines() != lineCount) {
        needsUpdate = true;
      }
      if (needsUpdate) {
        // The update runs later on the UI thread, after the document change has completed.
        Display.getDefault().asyncExec(new Runnable() {
          @Override
          public void run() {
            updateFoldingAnnotations();
          }
        });
      }
    }
  }

  /* (non-Javadoc)
   * @see com.valtevik.editor.editors.fold.FoldingManagerBase#createDocumentListener()
   */
  @Override
  protected com.valtevik.editor.document.InhibitableDocumentListener createDocumentListener() {
    return newlineListener;
  }

  /**
   * Check whether the given string contains a newline or whitespace character.
   * 
   * @param s String to inspect.
   * @return whether the given String contains a newline or whitespace character.
   */
  private static boolean containsLineBreak(String s)  {
    // Any character CharClassifier treats as whitespace counts, not only '\n' and '\r'. Null gives
    // false.
    if (s != null) {
      for (int i = 0; i < s.length(); i++) {
        char c = s.charAt(i);
        if (c == '\n' || c == '\r' || CharClassifier.isWhitespace(c)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Check whether the line where pos is located is blank up to the indicated position
   * 
   * @param doc  The document to inspect
   * @param pos  The position in the given document.
   * @return   Whether the line starting at the beginning and ending at pos is
   *           blank.
   */
  private static boolean isLineBlankBefore(IDocument doc, int pos) {
    // An empty prefix (pos at the line start) and a BadLocationException both give true.
    boolean isBlank = true;

    try {
      int lineStart = doc.getLineOffset(doc.getLineOfOffset(pos));

      // Example: pos 12 on a line starting at offset 10 inspects the 2 characters at offsets 10
      // and 11.
      String s = doc.get(lineStart, pos - lineStart);

      for (int i = 0; i < s.length(); i++) {
        char c = s.charAt(i);
        isBlank = CharClassifier.isWhitespace(c);
        if (!isBlank) {
          break;
        }
      }
    } catch (BadLocationException e) {
      // it's blank
    }
    return isBlank;
  }


  
}
