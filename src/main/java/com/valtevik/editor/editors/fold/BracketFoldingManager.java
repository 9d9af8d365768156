package com.valtevik.editor.editors.fold;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.swt.widgets.Display;

import ro.dalvetec.document.fold.PairFoldingSupport;
import ro.dalvetec.exml.editor.PairOptions;

/**
 * Base class for folding modes based on curly brackets and configured delimiter pairs.
 *
 */
public abstract class BracketFoldingManager  extends FoldingManagerBase {

  /**
   * Listen for documents changes.
   */
  private BracketChangeListener bracketListener = new BracketChangeListener();

  /* (non-Javadoc)
   * @see com.valtevik.editor.editors.fold.FoldingManagerBase#createDocumentListener()
   */
  @Override
  protected com.valtevik.editor.document.InhibitableDocumentListener createDocumentListener() {
    return bracketListener;
  }

  /**
   * Listen for document content changes and update annotations
   * accordingly.
   */
  private class BracketChangeListener extends com.valtevik.editor.document.InhibitableDocumentListener {
    /**
     * Controlled by before/after document changed. Holds whether document
     * annotations need an update
     */
    boolean needsUpdate = false;
    int lineCount = 0;

    @Override
	protected void beforeDocumentChanged(DocumentEvent event) {
      // Reset on every event so that a flag left over from the previous edit cannot trigger a
      // refresh.
      needsUpdate = false;
      // detect whether annotations are affected
      lineCount = event.fDocument.getNumberOfLines();
      // The text being replaced is only readable before the change, so a removed '{' or '}' is
      // caught here rather than in documentChanged.
      if (event.getLength() > 0) {
        try {
          String s = event.fDocument.get(event.fOffset, event.fLength);
          needsUpdate = s.indexOf('{') != -1 || s.indexOf('}') != -1;
        } catch (BadLocationException e) { // (shouldn't happen)
          // nothing to do
        }
      }

    }

    @Override
	public void documentChanged(DocumentEvent event) {
      // No editor means no folding is installed, so there is nothing to refresh.
      if (editor == null) {
        return;
      }

      // detect whether annotations are affected
      if (!needsUpdate && event.fText != null && event.fText.trim().length() > 0) {
        needsUpdate = event.fText.indexOf('{') != -1 || event.fText.indexOf('}') != -1;
        if (foldingSupport instanceof PairFoldingSupport) {
          PairOptions paarOptions = ((PairFoldingSupport) foldingSupport).getPairOptions();
          if (!needsUpdate && paarOptions != null) {
            needsUpdate = event.fText.indexOf(paarOptions.open) != -1 || event.fText.indexOf(paarOptions.close) != -1;
          }
        }
      }
      // detect newline modification
      if (event.getDocument().getNumberOfLines() != lineCount) {
        needsUpdate = true;
      }

      //detect whether whitespace changes (in word boundary)
      if (!needsUpdate) {
        if (event.fText != null && event.fText.trim().length() > 0) {
          //prefix insertion
          for(ProjectionAnnotation annotation : lineAnnotations) {
            if (annotation != null) {
              Position position = annotationModel.getPosition(annotation);
              if(position != null) {
                // This relies on lineAnnotations being ordered by line. Once an annotation starts
                // after the edit, no later one can contain it.
                if(event.fOffset < position.getOffset()) {
                  break; //There are no more regions
                }
                int offset = position.getOffset() + position.getLength();
                try {
                  int lineAdded = event.fDocument.getLineOfOffset(offset);
                  int lineContainingModification = event.fDocument.getLineOfOffset(event.fOffset);
                  if(event.fOffset > offset) {
                    //Not in range.
                  } else {
                    // Only an edit at or before the region end, on the line just above the line
                    // holding that end, counts as changing the region.
                    if(lineAdded == lineContainingModification + 1) {
                      //Added a prefix on the next line.
                      needsUpdate = true;
                      break;
                    }
                  }
                } catch (BadLocationException e) {
                  // ignore
                }
              }
            }
          }
        } else {
          // The inserted text is empty or blank. Any replaced or deleted text still forces a
          // refresh.
          if(event.fLength > 0) {
            needsUpdate = true;
          }
        }
      }
      if (needsUpdate) {
        // The update runs later on the UI thread, after the document and annotation positions have
        // settled from this change.
        Display.getDefault().asyncExec(new Runnable()  {
          @Override
          public void run() {
            updateFoldingAnnotations();
          }
        });
      }
    }
  }

}
