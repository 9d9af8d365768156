/*
 * Checks the line arithmetic of a ContentDocument on a three-line text with an empty middle line.
 * It also checks that the four-argument constructor yields a document that ignores inserts.
 */
package ro.dalvetec.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import javax.swing.text.BadLocationException;

import org.junit.jupiter.api.Test;

/**
 * Lines are counted from 1 and read without their line ends; a read-only document keeps its text.
 */
public class ContentDocumentTest {

  @Test
  public void testLines() throws BadLocationException {
    SyntaxDocumentBase doc = new ContentDocument(null, false, false);
    doc.insertString(0, "first\n\nthird", null);
    assertEquals(3, doc.getLineCount());
    assertEquals(3, doc.getLineOfOffset(7));
    assertEquals(7, doc.getOffsetOfLineStart(3));
    assertEquals("first", doc.getLineText(1).toString());
    assertEquals("", doc.getLineText(2).toString());
    assertEquals(2, doc.getColumnOfOffset(8));
    assertThrows(BadLocationException.class, () -> doc.getLineText(4));

    ContentDocument readOnly = new ContentDocument(null, false, false, true);
    readOnly.insertString(0, "x", null);
    // The insert into the read-only document is dropped, so its length stays 0.
    assertEquals(0, readOnly.getLength());
  }
}
