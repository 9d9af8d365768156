/*
 * Scans the text of a document line by line, growing a pending paragraph over non-blank lines and
 * closing it at each blank line and at the end. flush trims the pending span and stores it as a
 * Paragraph in a list that is reused across calls.
 */
package ro.dalvetec.diff.hash;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import ro.dalvetec.diff.DiffBlock;
import ro.dalvetec.diff.factory.DiffInfo;

/**
 * Splits a text document into paragraphs: runs of non-blank lines, each without its leading and
 * trailing whitespace. Blank lines separate paragraphs and belong to none.
 */
public class ParagraphExtractionManager {

  /**
   * The paragraphs of the last extraction.
   */
  private final List<DiffBlock> paragraphs = new ArrayList<>();

  /**
   * Extracts the paragraphs of a document.
   *
   * @param document The document.
   * @param info The diff options (when whitespace is ignored, the text was already normalized).
   * @throws BadLocationException If the document text cannot be read.
   */
  public void extractParagraphs(Document document, DiffInfo info) throws BadLocationException {
    // Each call starts from an empty list; getParagraphs returns this same list, so a new
    // extraction changes a list a caller already holds.
    paragraphs.clear();
    String text = document.getText(0, document.getLength());
    int start = -1;
    int end = -1;
    int lineStart = 0;
    // The <= lets the empty tail after a final '\n' count as a line. For "a\n\nb" the lines are
    // "a", "" and "b", giving paragraphs [0,1) and [3,4).
    while (lineStart <= text.length()) {
      int lineEnd = text.indexOf('\n', lineStart);
      if (lineEnd < 0) {
        lineEnd = text.length();
      }
      String line = text.substring(lineStart, lineEnd);
      if (line.trim().isEmpty()) {
        flush(text, start, end);
        start = -1;
      } else {
        if (start < 0) {
          start = lineStart;
        }
        end = lineEnd;
      }
      lineStart = lineEnd + 1;
    }
    flush(text, start, end);
  }

  private void flush(String text, int start, int end) {
    if (start < 0) {
      return;
    }
    // Trimming touches only the two ends, so the indentation of the first line and the trailing
    // spaces of the last are dropped; a span that trims to nothing adds no paragraph.
    while (start < end && Character.isWhitespace(text.charAt(start))) {
      start++;
    }
    while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
      end--;
    }
    if (end > start) {
      paragraphs.add(new Paragraph(start, end - start, Paragraph.TEXT));
    }
  }

  /**
   * @return The paragraphs of the last extraction, in document order.
   */
  public List<DiffBlock> getParagraphs() {
    return paragraphs;
  }
}
