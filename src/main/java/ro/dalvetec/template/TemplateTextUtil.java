package ro.dalvetec.template;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.exml.editor.xmleditor.transform.CancelledException;
import ro.dalvetec.exml.editor.xmleditor.transform.XmlTransformUtil;
import ro.dalvetec.io.ReaderSupplier;
import ro.dalvetec.util.editorvars.EditorVariables;
import ro.dalvetec.util.editorvars.EditorVariablesSource;

/**
 * Utility methods related to template text.
 */
public final class TemplateTextUtil {

  /**
   * Private constructor for utility class.
   */
  private TemplateTextUtil() {}

  /**
   * Parses the text of the given reader. Substitutes the editor variables
   * and splits the text at the ${caret} location.
   *
   * @param reader           Reader containing the template text.
   * @param systemID         The system-identifier for the template text.
   * @param expand           <code>true</code> if we should expand the template content.
   * @param useDocTransforms <code>true</code> if picking up the document type's doc transforms.
   * @return The result.
   * @throws IOException       If the stream cannot be read.
   * @throws CancelledException If the reading was canceled by the user.
   */
  public static TemplateContentInfo parseTemplateContent(Reader reader, String systemID, boolean expand,
                                                         boolean useDocTransforms) throws IOException, CancelledException {
    // Read the template text.
    String text = IOUtil.read(reader).toString();
    // Kept unexpanded for the reader supplier below. The anonymous class needs an effectively
    // final copy because text is reassigned.
    String initialText = text;

    // When expand is false, useDocTransforms has no effect and the text is only split at the
    // caret.
    if (expand) {
      // Make the original text available while expanding.
      EditorVariablesSource.setReaderSupplier(new ReaderSupplier() {

        /**
         * @see ro.dalvetec.io.ReaderSupplier#getReader()
         */
        @Override
        public Reader getReader() throws IOException {
          return new StringReader(initialText);
        }
      });

      try {
        if (useDocTransforms) {
          text = XmlTransformUtil.applyTransforms(text, systemID, false);
        } else {
          // Substitute the variables.
          text = EditorVariables.expandEditorVariables(text, systemID);
        }
      } finally {
        // Cleared in finally so the supplier never outlives this call, even when expansion fails
        // or is cancelled.
        EditorVariablesSource.setReaderSupplier(null);
      }
    }

    // Splitting happens after expansion, so the caret offset refers to the expanded text.
    return splitAtCaret(text, "${caret}");
  }

  /**
   * Parses a given a template text, splitting the text at the first location of the
   * token for ${caret} and removes the token.
   *
   * @param text The given text.
   * @param caretTokenText The text that is recognized as caret.
   * @return The text without the caret tokens and the position of the first caret token,
   *         -1 if there is none.
   */
  public static TemplateContentInfo splitAtCaret(String text, String caretTokenText) {
    String newText;
    // Only the first token sets the offset, but every occurrence is removed: "a${caret}b${caret}c"
    // gives "abc" with offset 1.
    int indexCaret = text.indexOf(caretTokenText);
    if (indexCaret != -1) {
      newText = text.replace(caretTokenText, "");
    } else {
      newText = text;
    }
    return new TemplateContentInfo(newText, indexCaret);
  }

  /**
   * Inserts the text at a given position if that position is not -1.
   *
   * @param text The text.
   * @param position The position to insert the text.
   * @param textInsert The text to insert.
   * @return The new content.
   */
  public static String insertAt(String text, int position, String textInsert) {
    String newText;
    if (position != -1) {
      // Any position other than -1 must lie within the text length, or substring throws.
      newText = text.substring(0, position) + textInsert + text.substring(position);
    } else {
      newText = text;
    }
    return newText;
  }

  /**
   * Adjusts the offset depending on the changes it suffered.
   *
   * @param oldOffset The initial value of the offset
   * @param changeStart The start of the change
   * @param changeEnd The end of the change
   * @param newTextLen The size of the new text
   * @return The offset value after the change.
   */
  public static int adjustOffset(int oldOffset, int changeStart, int changeEnd, int newTextLen) {
    // An offset equal to changeStart stays put, and one strictly inside the changed range moves to
    // changeStart. One at or after changeEnd shifts by the length difference. For example, offset
    // 10 with a change from 2 to 5 replaced by 1 character gives 10 + 1 - 3 = 8.
    if (oldOffset > changeStart) {
      // The old offset handling will be affected
      if (oldOffset < changeEnd) {
        // The offset was removed by the change. Set it on changeStart
       return changeStart;
      } else {
        // Adjust the offset because some text is replaced before it
       return oldOffset + newTextLen - (changeEnd - changeStart);
      }
    } else {
      return oldOffset;
    }
  }
}
