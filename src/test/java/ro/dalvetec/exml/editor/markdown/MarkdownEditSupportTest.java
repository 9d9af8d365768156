/*
 * Checks MarkdownEditSupport.insertNewLine with the caret at the end of short texts.
 */
package ro.dalvetec.exml.editor.markdown;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import ro.dalvetec.document.ContentDocument;

/**
 * Breaking lines in Markdown continues lists and quotes, and ends an empty item.
 */
class MarkdownEditSupportTest {

  /**
   * Inserts "\n" at the end offset and returns the whole resulting text.
   */
  private static String breakAtEnd(String text) throws Exception {
    ContentDocument doc = new ContentDocument(null, false, false);
    doc.insertString(0, text, null);
    MarkdownEditSupport.insertNewLine(doc, doc.getLength(), 0, "\n");
    return doc.getText(0, doc.getLength());
  }

  @Test
  void continuesListsAndQuotesAndEndsEmptyItems() throws Exception {
    assertEquals("- a\n- ", breakAtEnd("- a"));
    // The ordered item number goes up by one, from 9 to 10, even though it gains a digit.
    assertEquals("9. a\n10. ", breakAtEnd("9. a"));
    assertEquals("> q\n> ", breakAtEnd("> q"));
    // Breaking on an empty item "- " removes the marker and keeps only the line above and its
    // newline.
    assertEquals("- a\n", breakAtEnd("- a\n- "));
  }
}
