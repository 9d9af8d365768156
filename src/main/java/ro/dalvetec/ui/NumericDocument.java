/*
 * Filters every inserted string, typed or pasted, down to its digits before it reaches the
 * PlainDocument; removals are not checked.
 */
package ro.dalvetec.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field document that accepts only digits.
 */
public class NumericDocument extends PlainDocument {

  @Override
  public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
    if (str == null) {
      return;
    }
    StringBuilder digits = new StringBuilder(str.length());
    for (int i = 0; i < str.length(); i++) {
      if (Character.isDigit(str.charAt(i))) {
        digits.append(str.charAt(i));
      }
    }
    // "12a-3" inserts "123"; a string with no digit inserts nothing.
    if (digits.length() > 0) {
      super.insertString(offs, digits.toString(), a);
    }
  }
}
