/*
 * Checks LineContext, built from a caret offset in a ContentDocument, which yields the anchor
 * text, caret character, line and placement.
 */
package ro.dalvetec.exml.editor.markdown;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import ro.dalvetec.document.ContentDocument;

/**
 * The caret anchor the Markdown page sends to its preview.
 */
class LineContextTest {

  /**
   * The anchor holds the text before the caret, the caret character and the line; a caret on an
   * empty line anchors after the line above.
   */
  @Test
  void anchorOfTheCaretLine() throws Exception {
    ContentDocument doc = new ContentDocument(null, false, false);
    doc.insertString(0, "- item one\n\n", null);
    // Offset 2 in "- item one" falls just before 'i', so the anchor text is "- " and the caret
    // character is 'i'.
    LineContext context = new LineContext(2, doc);
    assertEquals("- ", context.getAnchorText().toString());
    assertEquals(Character.valueOf('i'), context.getChar());
    assertEquals("- item one", context.getSourceText());

    // Offset 12, the document length, lies after both newlines on an empty line, so there is no
    // character and the placement is AFTER.
    LineContext empty = new LineContext(doc.getLength(), doc);
    assertEquals(1, empty.getLine());
    assertNull(empty.getChar());
    assertEquals(CaretAnchor.Placement.AFTER, empty.getPlacement());
  }
}
