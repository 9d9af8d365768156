/*
 * Static helpers that edit document text. computeCaretOffset turns a token's line and column into
 * an absolute offset. insertXMLFragment checks that a fragment is well formed and only then
 * inserts it, as one undoable step of the page. indent walks a range of lines from the last one
 * up, adding or removing one indent unit at the start of each line.
 */
package ro.dalvetec.document;

import java.io.IOException;
import java.io.StringReader;

import javax.swing.text.BadLocationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import ro.dalvetec.exml.workspace.api.editor.page.text.xml.TextOperationException;
import ro.dalvetec.exml.workspace.textpage.TextPageBase;
import ro.dalvetec.outline.ITokenItem;
import ro.dalvetec.xml.parser.ParserCreator;

/**
 * Changes to the text of documents: inserting XML, indenting lines.
 */
public final class TextDocumentUtil {

  private TextDocumentUtil() {
  }

  /**
   * @param doc A document.
   * @param token The start tag of an element.
   *
   * @return The offset right after the start tag, where the caret goes after inserting the element.
   *
   * @throws BadLocationException If the token is not in the document.
   */
  public static int computeCaretOffset(ComponentBindableDocument doc, ITokenItem token) throws BadLocationException {
    // The offset is the start of line getLine() + 1, plus the token's column, plus its length, so
    // it lands just past the last character of the tag.
    return doc.getOffsetOfLineStart(token.getLine() + 1) + token.getColumn() + token.getLength();
  }

  /**
   * Inserts a well-formed XML fragment at an offset, as one undoable edit.
   *
   * @param page The page.
   * @param fragment The fragment.
   * @param offset The offset.
   *
   * @throws TextOperationException If the fragment is not well formed or the offset is not in the text.
   */
  public static void insertXMLFragment(TextPageBase page, String fragment, int offset) throws TextOperationException {
    // The fragment is wrapped in a single root element before parsing, so text or several sibling
    // elements at the top level still parse; only real well-formedness errors fail.
    try {
      XMLReader reader = ParserCreator.newXRNoValidFakeResolver();
      reader.parse(new InputSource(new StringReader("<fragment>" + fragment + "</fragment>")));
    } catch (SAXException | IOException e) {
      throw new TextOperationException("The fragment is not well formed: " + e.getMessage(), e);
    }
    // The check runs before the compound edit starts, so a rejected fragment leaves both the
    // document and its undo history untouched.
    page.beginCompoundUndoableEdit();
    try {
      page.getDocument().insertString(offset, fragment, null);
    } catch (BadLocationException e) {
      throw new TextOperationException(e.getMessage(), e);
    } finally {
      // The compound edit is closed in finally, so begin and end stay paired even when the insert
      // throws.
      page.endCompoundUndoableEdit();
    }
  }

  /**
   * Indents the lines of a section by one unit, or takes one unit away.
   *
   * @param doc The document.
   * @param indentUnit The text of one indent unit (spaces or a tab).
   * @param startOffset The start of the section.
   * @param endOffset The end of the section.
   * @param increase <code>true</code> to add a unit, <code>false</code> to take one away.
   * @param indentEmptyLines <code>true</code> to indent the empty lines too.
   *
   * @throws BadLocationException If the offsets are not in the document.
   */
  public static void indent(SyntaxDocumentBase doc, String indentUnit, int startOffset, int endOffset,
      boolean increase, boolean indentEmptyLines) throws BadLocationException {
    // When endOffset is before startOffset, Math.max makes the range collapse to the single line
    // of startOffset.
    int first = doc.getLineOfOffset(startOffset);
    int last = doc.getLineOfOffset(Math.max(startOffset, endOffset));
    // Lines go from the bottom up, so each insert or remove only shifts text below the lines still
    // to be handled.
    for (int line = last; line >= first; line--) {
      int lineStart = doc.getOffsetOfLineStart(line);
      String text = doc.getLineText(line).toString();
      if (increase) {
        if (indentEmptyLines || !text.trim().isEmpty()) {
          doc.insertString(lineStart, indentUnit, null);
        }
      } else {
        // At most indentUnit.length() leading blanks are removed, and a tab ends the run. With a
        // four-space unit, "\t  x" loses only the tab, "  x" loses two spaces and "x" is left as
        // it is.
        int remove = 0;
        while (remove < text.length() && remove < indentUnit.length()
            && (text.charAt(remove) == ' ' || text.charAt(remove) == '\t')) {
          remove++;
          if (text.charAt(remove - 1) == '\t') {
            break;
          }
        }
        if (remove > 0) {
          doc.remove(lineStart, remove);
        }
      }
    }
  }
}
