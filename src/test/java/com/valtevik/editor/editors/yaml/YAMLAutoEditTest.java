/*
 * Exercises YAMLAutoEdit through DocEditor, an OxygenBaseEditor over a plain JFace document whose
 * caret is a field, and checks the lexer states that YAMLLexerTokenMarker reports at chosen
 * offsets.
 */
package com.valtevik.editor.editors.yaml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.junit.jupiter.api.Test;

import com.valtevik.editor.editors.OxygenBaseEditor;
import com.valtevik.tokenmarker.yaml.YAMLLexerTokenMarker;

/**
 * The YAML auto-edit on a JFace document: completing a closed quoted key and Enter after a comma.
 */
public class YAMLAutoEditTest {

  /**
   * An editor over a document, with a caret and no workbench.
   */
  private static class DocEditor extends OxygenBaseEditor {
    final IDocument doc;
    int caret;
    DocEditor(String text, int caret) {
      this.doc = new Document(text);
      this.caret = caret;
    }
    @Override
    public IDocument getDocument() {
      return doc;
    }
    @Override
    public int getCaretPosition() {
      return caret;
    }
    @Override
    public void setCaretPosition(int offset) {
      // The auto-edit moves the caret through this method, so the tests read the final caret from
      // the field.
      caret = offset;
    }
    @Override
    public void startCC() {
      // No completion popup without a viewer.
    }
  }

  /**
   * A quote closing a key at the end of the line completes ": """ with the caret in the value;
   * with text after it on the line (the caret column, not the line length, counts) nothing is added.
   */
  @Test
  public void quoteCompletesKeyOnlyAtLineEnd() {
    DocEditor ed = new DocEditor("a: 1\n\"name\"\n", 11);
    // The quote typed at offset 10 closes "name" on the line that starts at 5. The caret at 11 is
    // the end of that line, so ": """ is inserted there and the caret moves to 14, between the new
    // quotes.
    new YAMLAutoEdit(ed).autoCloseQuote('"', 10, ed.doc, 11);
    assertEquals("a: 1\n\"name\": \"\"\n", ed.doc.get());
    assertEquals(14, ed.caret);

    DocEditor mid = new DocEditor("\"name\" rest\n", 6);
    // Here the caret at 6 is followed by " rest" on the same line, so the text is left unchanged.
    new YAMLAutoEdit(mid).autoCloseQuote('"', 5, mid.doc, 6);
    assertEquals("\"name\" rest\n", mid.doc.get());
  }

  /**
   * Enter after a trailing comma keeps the indent of the line; mid-line it is left to the widget.
   */
  @Test
  public void enterAfterCommaKeepsIndent() {
    DocEditor ed = new DocEditor("k:\n  [a,\n", 8);
    // The caret at 8 is the end of "  [a,", just after the comma, so a newline and the two-space
    // indent are inserted and the caret lands at 11.
    assertTrue(new YAMLAutoEdit(ed).insertNewlineAfterComma(false, false, false, false));
    assertEquals("k:\n  [a,\n  \n", ed.doc.get());
    assertEquals(11, ed.caret);

    DocEditor mid = new DocEditor("  [a, b]\n", 5);
    // Caret 5 falls between the comma and " b]", so the method returns false and leaves Enter to
    // the widget.
    assertFalse(new YAMLAutoEdit(mid).insertNewlineAfterComma(false, false, false, false));
  }

  /**
   * The lexer states the auto-edit rests on: key, quoted key, quoted value, comment, block scalar.
   */
  @Test
  public void lexerStates() {
    YAMLLexerTokenMarker m = new YAMLLexerTokenMarker();
    String text = "a: \"x\n\"k\nb: # c\nd: |\n  text\n";
    // Offset 5 ends the line of the open quoted value "x, 8 ends the line of "k, 15 ends the
    // comment line, 24 lies in the block scalar text, and 3 is at the opening quote of the value.
    assertEquals(4, m.getStateAt(text, 5));
    assertEquals(1, m.getStateAt(text, 8));
    assertEquals(5, m.getStateAt(text, 15));
    assertEquals(10, m.getStateAt(text, 24));
    assertEquals(0, m.getStateAt(text, 3));
  }
}
