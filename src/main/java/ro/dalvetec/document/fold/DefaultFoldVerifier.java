/*
 * Computes indentation-based fold regions from a JFace document. getFoldRange reads the document
 * text on each call. verifyFolding only stores the line of the last edited offset for
 * getLastVerifiedLine.
 */
package ro.dalvetec.document.fold;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

/**
 * Indentation based folding: a line folds the lines that follow it and are indented deeper, up to
 * the last such non-blank line. Blank lines inside the region belong to it, trailing ones do not.
 */
public class DefaultFoldVerifier implements FoldVerifier {

  /**
   * The document.
   */
  protected final IDocument document;

  /**
   * The least number of lines a region must span to be folded.
   */
  private final int minLines;

  /**
   * The line whose folds were last verified, -1 before any check.
   */
  private int lastVerifiedLine = -1;

  /**
   * Constructor.
   *
   * @param document The document.
   * @param minLines The least number of lines a folded region spans (the line itself included).
   */
  public DefaultFoldVerifier(IDocument document, int minLines) {
    this.document = document;
    this.minLines = minLines;
  }

  /**
   * Records the line of the change, so that the next range queries start from fresh text.
   */
  @Override
  public void verifyFolding(int offset) {
    try {
      // An offset outside the document resets the stored line to -1.
      lastVerifiedLine = document.getLineOfOffset(offset);
    } catch (BadLocationException e) {
      lastVerifiedLine = -1;
    }
  }

  /**
   * @return The line of the last verified change, -1 when none.
   */
  public int getLastVerifiedLine() {
    return lastVerifiedLine;
  }

  @Override
  public int[] getFoldRange(int line) {
    int[] range = null;
    try {
      int count = document.getNumberOfLines();
      if (line >= 0 && line < count) {
        int indent = getIndent(line);
        // A blank line has indent -1 and never starts a fold.
        if (indent >= 0) {
          int last = line;
          for (int i = line + 1; i < count; i++) {
            int ind = getIndent(i);
            if (ind == -1) {
              // Blank line, belongs to the region only if a deeper line follows.
              continue;
            }
            // The scan stops at the first non-blank line indented no deeper than the start line.
            // Blank lines are skipped without moving last, so trailing blanks stay outside the
            // fold.
            if (ind <= indent) {
              break;
            }
            last = i;
          }
          if (last - line + 1 >= minLines) {
            IRegion lastLine = document.getLineInformation(last);
            int end = lastLine.getOffset() + lastLine.getLength();
            String delim = document.getLineDelimiter(last);
            // On the document's final line the delimiter is null, and the range then ends at that
            // line's end.
            if (delim != null) {
              end += delim.length();
            }
            range = new int[] {document.getLineOffset(line), end};
          }
        }
      }
    } catch (BadLocationException e) {
      range = null;
    }
    return range;
  }

  /**
   * @param line The line index.
   * @return The number of leading whitespace characters, or -1 for a blank line.
   * @throws BadLocationException When the line does not exist.
   */
  protected int getIndent(int line) throws BadLocationException {
    IRegion info = document.getLineInformation(line);
    String text = document.get(info.getOffset(), info.getLength());
    int i = 0;
    while (i < text.length() && (text.charAt(i) == ' ' || text.charAt(i) == '\t')) {
      i++;
    }
    // A line that is empty or holds only spaces and tabs counts as blank (-1).
    return i == text.length() ? -1 : i;
  }
}
