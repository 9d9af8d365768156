/*
 * Handles a line break in Markdown text. insertNewLine removes the selection and matches the text
 * before the caret on its line, first against PREFIX for list items and then against QUOTE for
 * block quotes alone. It inserts the line delimiter followed by the continued prefix.
 * isRestOfLineEmpty tells an item that holds only its marker, and breaking such an item ends the
 * list. Location errors are logged and leave the caret at the selection start.
 */
package ro.dalvetec.exml.editor.markdown;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.document.SyntaxDocumentBase;

/**
 * Editing helpers of the Markdown text page.
 */
public class MarkdownEditSupport {

  /** Logger for this class. */
  private static final Logger logger = LoggerFactory.getLogger(MarkdownEditSupport.class);

  /**
   * The prefix continued on a new line: indentation, block quote markers and a list item marker
   * (bullet or number followed by "." or ")"), with an optional task box.
   */
  private static final Pattern PREFIX = Pattern.compile(
      "^([ \\t]*(?:>[ \\t]?)*)(?:([-*+])|(\\d{1,9})([.)]))([ \\t]+)(\\[[ xX]\\][ \\t]+)?");

  /** Indentation and block quote markers alone. */
  private static final Pattern QUOTE = Pattern.compile("^[ \\t]*(?:>[ \\t]?)+");

  /**
   * Utility class.
   */
  private MarkdownEditSupport() {
  }

  /**
   * Breaks a line: the selection is replaced by a line delimiter, and a list item or block quote
   * is continued on the new line (a numbered item with the next number). Breaking an item that
   * holds only its marker ends the list instead: the marker is removed.
   *
   * @param doc The document.
   * @param offset The selection start.
   * @param length The selection length.
   * @param lineDelimiter The line delimiter.
   * @return The caret offset after the change.
   */
  public static int insertNewLine(SyntaxDocumentBase doc, int offset, int length, String lineDelimiter) {
    int caret = offset;
    try {
      if (length > 0) {
        // The selection is removed first, so the line and the text before the caret are taken from
        // the selection start.
        doc.remove(offset, length);
      }
      int line = doc.getLineOfOffset(offset);
      int lineStart = doc.getOffsetOfLineStart(line);
      String before = doc.getText(lineStart, offset - lineStart);
      String prefix = "";
      Matcher m = PREFIX.matcher(before);
      if (m.find()) {
        // For an item "- " with only white space after the caret, the marker is removed, the caret
        // goes to the line start and no new line is added.
        if (m.end() == before.length() && isRestOfLineEmpty(doc, offset)) {
          // An empty item: the list ends here.
          doc.remove(lineStart, before.length());
          return lineStart;
        }
        String number = m.group(3);
        // A numbered item gets the next number with the same delimiter: "9. " gives "10. " and "3)
        // " gives "4) ". At most 9 digits, so parsing cannot overflow.
        String marker = number != null ? (Long.parseLong(number) + 1) + m.group(4) : m.group(2);
        // Keeps the indentation, the quote markers and the spacing after the marker; a task box
        // always comes back unchecked, so "- [x] item" continues as "- [ ] ".
        prefix = m.group(1) + marker + m.group(5) + (m.group(6) != null ? "[ ] " : "");
      } else {
        // With no list marker, only the quote markers continue: "> text" continues with "> ".
        Matcher q = QUOTE.matcher(before);
        if (q.find()) {
          prefix = q.group();
        }
      }
      String inserted = lineDelimiter + prefix;
      doc.insertString(offset, inserted, null);
      // The caret goes after the inserted prefix, ready for the new item's text.
      caret = offset + inserted.length();
    } catch (BadLocationException e) {
      logger.debug(e.getMessage(), e);
    }
    return caret;
  }

  /**
   * @param doc The document.
   * @param offset An offset.
   * @return <code>true</code> if only white space follows the offset on its line.
   * @throws BadLocationException If the offset is not in the document.
   */
  private static boolean isRestOfLineEmpty(SyntaxDocumentBase doc, int offset) throws BadLocationException {
    int line = doc.getLineOfOffset(offset);
    int lineStart = doc.getOffsetOfLineStart(line);
    String lineText = doc.getLineText(line).toString();
    // Math.min keeps the substring in range when the offset lies past the line text.
    return lineText.substring(Math.min(offset - lineStart, lineText.length())).trim().isEmpty();
  }
}
