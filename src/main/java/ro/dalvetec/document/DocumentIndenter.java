/*
 * Indents a range of whole lines in place and reports the region it changed; it works from the
 * last line up to the first, so the start offsets of the lines still to be indented are not
 * shifted by the text already inserted.
 */
package ro.dalvetec.document;

import javax.swing.text.BadLocationException;

/**
 * Indents lines of a syntax document.
 */
public class DocumentIndenter {

  /**
   * Private constructor.
   */
  private DocumentIndenter() {
  }

  /**
   * Puts an indent at the start of the lines from the one holding the start offset to the one
   * holding the end offset.
   *
   * @param doc The document.
   * @param replaceExisting <code>true</code> to replace the leading blanks of the lines, false to
   * add the indent before them.
   * @param start An offset on the first line.
   * @param end An offset on the last line.
   * @param indent The indent.
   * @return The start of the first line and the offset after the delimiter of the last line (the
   * document length plus one when the last line has none), after the indentation.
   * @throws BadLocationException When the offsets are outside the document.
   */
  public static int[] indentLines(SyntaxDocumentBase doc, boolean replaceExisting, int start, int end, String indent)
      throws BadLocationException {
    int first = doc.getLineOfOffset(start);
    // The end is clamped to the length, so an end past the text selects the last line instead of
    // throwing.
    int last = doc.getLineOfOffset(Math.min(end, doc.getLength()));
    for (int line = last; line >= first; line--) {
      int lineStart = doc.getOffsetOfLineStart(line);
      if (replaceExisting) {
        CharSequence text = doc.getLineText(line);
        // Only spaces and tabs count as existing indent; a line made only of blanks loses them all
        // before the new indent goes in.
        int ws = 0;
        while (ws < text.length() && (text.charAt(ws) == ' ' || text.charAt(ws) == '\t')) {
          ws++;
        }
        if (ws > 0) {
          doc.remove(lineStart, ws);
        }
      }
      // The indent is inserted on empty lines too; on a document that is not editable these calls
      // are dropped, and the returned offsets then describe the unchanged text.
      doc.insertString(lineStart, indent, null);
    }
    int regionStart = doc.getOffsetOfLineStart(first);
    int regionEnd = last < doc.getLineCount() ? doc.getOffsetOfLineStart(last + 1) : doc.getLength() + 1;
    return new int[] {regionStart, regionEnd};
  }
}
