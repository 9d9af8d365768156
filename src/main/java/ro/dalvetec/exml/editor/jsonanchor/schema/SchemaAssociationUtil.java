/*
 * Scans YAML text line by line, without a parser, for the root-level "$schema" line or for the
 * place where one could be inserted. The first content line decides whether the root is a mapping,
 * and only then are unindented "$schema:" lines searched. The document overload reads the whole
 * text and calls the string overload. formatStatus builds the translated status line.
 */
package ro.dalvetec.exml.editor.jsonanchor.schema;

import ro.dalvetec.document.SyntaxDocumentBase;
import ro.dalvetec.i18n.I18nManager;

/**
 * Finds where the schema association ("$schema: url") of a YAML document is, or can be written.
 */
public class SchemaAssociationUtil {

  /**
   * Private constructor.
   */
  private SchemaAssociationUtil() {
  }

  /**
   * @param doc The document.
   * @return For an existing association, the offset and the length of its URL; otherwise the
   * offset where a "$schema" line can be inserted and -1; {-1, -1} when the root is not a mapping.
   */
  public static int[] findSchemaAssociation(SyntaxDocumentBase doc) {
    String text;
    try {
      text = doc.getText(0, doc.getLength());
    } catch (javax.swing.text.BadLocationException e) {
      // An unreadable document counts as empty, which gives {0, -1}.
      text = "";
    }
    return findSchemaAssociation(text);
  }

  /**
   * @param text The YAML text.
   * @return See {@link #findSchemaAssociation(SyntaxDocumentBase)}.
   */
  public static int[] findSchemaAssociation(String text) {
    int insertAt = -1;
    int offset = 0;
    boolean rootIsMapping = false;
    boolean seenContent = false;
    // Uses <= so the last line is visited even when it is empty after a final line break; next
    // moves past the length to end the loop.
    while (offset <= text.length()) {
      int end = text.indexOf('\n', offset);
      // For "a\nb", the first pass takes "a" and sets next to 2; the second takes "b" and sets
      // next to 4, which ends the loop.
      int next = end == -1 ? text.length() + 1 : end + 1;
      String line = text.substring(offset, end == -1 ? text.length() : end);
      if (line.endsWith("\r")) {
        line = line.substring(0, line.length() - 1);
      }
      String trimmed = line.trim();
      // Skips blank lines, comments, directives and "---" document markers.
      if (!trimmed.isEmpty() && !trimmed.startsWith("#") && !trimmed.startsWith("%") && !trimmed.equals("---")) {
        if (!seenContent) {
          seenContent = true;
          insertAt = offset;
          // The root is a mapping only when the first content line is unindented, is not a
          // sequence item or a flow collection, and is a key followed by ":" and then white space
          // or the line end: "name: x" passes, while "- a", "[1]" and "a:b" fail.
          rootIsMapping = !Character.isWhitespace(line.charAt(0)) && !trimmed.startsWith("-")
              && !trimmed.startsWith("[") && trimmed.matches("(\"[^\"]*\"|'[^']*'|[^:#]+):(\\s.*)?");
        }
        // Only unindented lines count, so a nested "$schema" is ignored; the first content line
        // itself is also checked.
        if (rootIsMapping && line.startsWith("$schema:")) {
          int valueStart = "$schema:".length();
          while (valueStart < line.length() && line.charAt(valueStart) == ' ') {
            valueStart++;
          }
          int valueEnd = line.indexOf(" #", valueStart);
          valueEnd = valueEnd == -1 ? line.length() : valueEnd;
          while (valueEnd > valueStart && Character.isWhitespace(line.charAt(valueEnd - 1))) {
            valueEnd--;
          }
          return new int[] {offset + valueStart, valueEnd - valueStart};
        }
      }
      offset = next;
    }
    // Empty or comment-only text: the association is written at the end.
    if (!seenContent) {
      return new int[] {text.length(), -1};
    }
    // Insert before the first content line of a mapping root; any other root cannot take one.
    return rootIsMapping ? new int[] {insertAt, -1} : new int[] {-1, -1};
  }

  /**
   * @param status The state of the operation.
   * @return The status line text of the association.
   */
  public static String formatStatus(String status) {
    return I18nManager.getTranslator().getString("Associate_schema") + " - " + status;
  }
}
