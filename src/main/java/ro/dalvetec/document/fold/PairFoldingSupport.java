/*
 * Replaces the indentation fold ranges with bracket-matched ones. The current line is scanned for
 * openers that it does not close itself. The rest of the document is then scanned until the
 * outermost of those openers is balanced. The fold runs from the start of the line to the end of
 * the closing line, delimiter included. Curly brackets always count; the PairOptions delimiters
 * count as well when they are set and not empty.
 */
package ro.dalvetec.document.fold;

import java.util.ArrayDeque;
import java.util.Deque;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.dalvetec.exml.editor.PairOptions;

/**
 * Folding on curly brackets and on a configured pair of open/close delimiters: a line that opens a
 * pair closed on a later line folds up to the end of the closing line.
 */
public class PairFoldingSupport extends DefaultFoldVerifier {

  /**
   * The configured delimiter pair, may be <code>null</code>.
   */
  private final PairOptions pairOptions;

  /**
   * Constructor.
   *
   * @param document The document.
   * @param pairOptions The configured delimiter pair, may be <code>null</code>.
   */
  public PairFoldingSupport(IDocument document, PairOptions pairOptions) {
    // The minimum of 2 lines goes to the inherited indentation logic; this class's getFoldRange
    // does not read it.
    super(document, 2);
    this.pairOptions = pairOptions;
  }

  /**
   * @return The configured delimiter pair, may be <code>null</code>.
   */
  public PairOptions getPairOptions() {
    return pairOptions;
  }

  @Override
  public int[] getFoldRange(int line) {
    try {
      int count = document.getNumberOfLines();
      if (line < 0 || line >= count) {
        return null;
      }
      int start = document.getLineOffset(line);
      IRegion lineInfo = document.getLineInformation(line);
      String text = document.get();
      int lineEnd = lineInfo.getOffset() + lineInfo.getLength();
      // Find the first opener on the line that is not closed on the same line.
      Deque<String> open = new ArrayDeque<>();
      Deque<Integer> openAt = new ArrayDeque<>();
      int i = start;
      while (i < lineEnd) {
        String o = opener(text, i);
        String c = closer(text, i);
        if (o != null) {
          open.push(o);
          openAt.push(i);
          i += o.length();
        } else if (c != null && !open.isEmpty()) {
          open.pop();
          openAt.pop();
          i += c.length();
        } else {
          i++;
        }
      }
      // A line whose openers are all closed on the same line does not fold.
      if (open.isEmpty()) {
        return null;
      }
      // The outermost opener still open at the line end.
      int depth = open.size();
      i = lineEnd;
      // The scan goes on to the end of the whole text. If the pairs never balance, the loop ends
      // and null is returned.
      while (i < text.length()) {
        String o = opener(text, i);
        String c = closer(text, i);
        if (o != null) {
          depth++;
          i += o.length();
        } else if (c != null) {
          depth--;
          i += c.length();
          if (depth == 0) {
            int closeLine = document.getLineOfOffset(i - 1);
            if (closeLine == line) {
              return null;
            }
            IRegion closeInfo = document.getLineInformation(closeLine);
            int end = closeInfo.getOffset() + closeInfo.getLength();
            String delim = document.getLineDelimiter(closeLine);
            return new int[] {start, end + (delim != null ? delim.length() : 0)};
          }
        } else {
          i++;
        }
      }
    } catch (BadLocationException e) {
      // No fold.
    }
    return null;
  }

  /**
   * @return The opening delimiter at the offset, or <code>null</code>.
   */
  private String opener(String text, int i) {
    // The opener is tested before the closer at each offset, so when the configured open and close
    // strings are equal, every match counts as an opener.
    if (text.charAt(i) == '{') {
      return "{";
    }
    if (pairOptions != null && pairOptions.open != null && !pairOptions.open.isEmpty()
        && text.startsWith(pairOptions.open, i)) {
      return pairOptions.open;
    }
    return null;
  }

  /**
   * @return The closing delimiter at the offset, or <code>null</code>.
   */
  private String closer(String text, int i) {
    if (text.charAt(i) == '}') {
      return "}";
    }
    if (pairOptions != null && pairOptions.close != null && !pairOptions.close.isEmpty()
        && text.startsWith(pairOptions.close, i)) {
      return pairOptions.close;
    }
    return null;
  }
}
