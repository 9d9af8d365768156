/*
 * Detects how a text is indented while it is read. parse wraps a Reader in a filter that splits
 * the characters into lines, counts lines led by tabs or by spaces and tallies the changes in
 * leading spaces between nonblank lines. finish runs when the content ends, the line limit is
 * reached or the reader is closed. It writes the indent type and size into the IndentOptions that
 * made the wrapper. forEditor and forContent drive this by reading an editor's content to the end,
 * and getIndentString turns the result into one level of indentation.
 */
package ro.dalvetec.exml.editor.indent;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import ro.dalvetec.exml.editor.BaseEditor;

/**
 * The indentation of a document (spaces or tabs, and the indent size), set or detected from the
 * leading whitespace of its first lines.
 */
public class IndentOptions {

  /**
   * Lines are indented with spaces.
   */
  public static final int INDENT_SPACES = 0;

  /**
   * Lines are indented with tabs.
   */
  public static final int INDENT_TABS = 1;

  /**
   * No indented line was found.
   */
  public static final int INDENT_NONE = 2;

  /**
   * The default indent size.
   */
  public static final int DEFAULT_INDENT_SIZE = 4;

  /**
   * The indent type, one of the INDENT_ constants.
   */
  private int indentType = INDENT_SPACES;

  /**
   * The indent size.
   */
  private int indentSize = DEFAULT_INDENT_SIZE;

  /**
   * Options with the defaults: spaces, 4 per level.
   */
  public IndentOptions() {
  }

  /**
   * @param indentType The indent type, one of the INDENT_ constants.
   * @param indentSize The indent size.
   */
  public IndentOptions(int indentType, int indentSize) {
    this.indentType = indentType;
    this.indentSize = indentSize;
  }

  /**
   * The indentation of the content of an editor, detected from its first 50 lines.
   *
   * @param editor The editor.
   *
   * @return The indentation.
   */
  public static IndentOptions forEditor(BaseEditor editor) {
    // A null editor gives a null reader, which forContent answers with the defaults.
    return forContent(editor != null ? editor.createReader() : null);
  }

  /**
   * The indentation of the content of an editor that is not a {@link BaseEditor} (the XML editors),
   * detected from its first 50 lines.
   *
   * @param editor The editor.
   *
   * @return The indentation.
   */
  public static IndentOptions forEditor(ro.dalvetec.exml.editor.EditorBase editor) {
    Reader reader = null;
    // An editor of neither kind gets a null reader and so the defaults.
    if (editor instanceof BaseEditor) {
      reader = ((BaseEditor) editor).createReader();
    } else if (editor instanceof ro.dalvetec.exml.editor.xmleditor.AbstractXmlEditor) {
      reader = ((ro.dalvetec.exml.editor.xmleditor.AbstractXmlEditor) editor).createReader();
    }
    return forContent(reader);
  }

  /**
   * @param reader The content, may be <code>null</code>.
   *
   * @return The indentation detected from its first 50 lines.
   */
  private static IndentOptions forContent(Reader reader) {
    IndentOptions options = new IndentOptions();
    if (reader != null) {
      // The wrapper writes into options, which is why options is made before the read loop and
      // returned after it.
      Reader r = options.parse(reader, DEFAULT_INDENT_SIZE, 50);
      try {
        char[] buf = new char[4096];
        // Reads to the end of the content; once 50 lines are seen the wrapper ignores the rest,
        // and the final -1 triggers finish if the limit was not reached.
        while (r.read(buf) != -1) {
          // Only the detection is wanted.
        }
      } catch (IOException e) {
        // The defaults stay.
      }
    }
    return options;
  }

  /**
   * Wraps a reader so that the indentation is detected while it is read. The result is set when
   * the end of the content (or of the examined lines) is reached, or when the reader is closed.
   *
   * @param reader The content.
   * @param defaultIndentSize The indent size used when it cannot be detected.
   * @param maxLines The number of lines examined.
   *
   * @return A reader giving the same content.
   */
  public Reader parse(Reader reader, final int defaultIndentSize, final int maxLines) {
    return new FilterReader(reader) {
      private final StringBuilder line = new StringBuilder();
      private int lines = 0;
      private int tabLines = 0;
      private int spaceLines = 0;
      // Leading spaces of the last nonblank line; starting at 0 makes the first indented line a
      // step from column 0.
      private int previousIndent = 0;
      // Maps each change in leading spaces to the number of times it occurred.
      private final Map<Integer, Integer> steps = new HashMap<Integer, Integer>();
      // Set by finish; afterwards accept and finish do nothing, so the result is written only
      // once.
      private boolean done = false;

      @Override
      public int read() throws IOException {
        int c = super.read();
        // The end of content ends the last line, so text without a final line break still counts.
        if (c == -1) {
          finish();
        } else {
          accept((char) c);
        }
        return c;
      }

      @Override
      public int read(char[] cbuf, int off, int len) throws IOException {
        int n = super.read(cbuf, off, len);
        if (n == -1) {
          finish();
        } else {
          // Only the n characters actually read, from off onward, are examined.
          for (int i = off; i < off + n; i++) {
            accept(cbuf[i]);
          }
        }
        return n;
      }

      @Override
      public void close() throws IOException {
        // Closing before the end still yields a result from the lines seen so far.
        finish();
        super.close();
      }

      private void accept(char c) {
        if (done) {
          return;
        }
        // Both CR and LF end a line, so a CRLF pair ends a line and then an empty one; the empty
        // one counts toward maxLines but not toward the statistics.
        if (c == '\n' || c == '\r') {
          endLine();
        } else {
          line.append(c);
        }
      }

      private void endLine() {
        // Blank or whitespace-only lines are skipped, so they neither count as indented nor reset
        // previousIndent.
        if (line.length() > 0 && line.toString().trim().length() > 0) {
          // Only the first character decides the kind: a line starting with a tab is a tab line
          // even if spaces follow.
          if (line.charAt(0) == '\t') {
            tabLines++;
          } else if (line.charAt(0) == ' ') {
            spaceLines++;
          }
          int indent = 0;
          // Counts leading spaces only, so a line led by a tab measures 0.
          while (indent < line.length() && line.charAt(indent) == ' ') {
            indent++;
          }
          // The change is counted in both directions: indents 0, 4, 8, 4 give steps 4, 4, 4.
          int step = Math.abs(indent - previousIndent);
          // Tab-led lines add no step, though their indent of 0 still becomes previousIndent.
          if (step > 0 && line.charAt(0) != '\t') {
            Integer count = steps.get(step);
            steps.put(step, count == null ? 1 : count + 1);
          }
          previousIndent = indent;
        }
        line.setLength(0);
        // Every line, blank or not, counts toward maxLines.
        lines++;
        if (lines >= maxLines) {
          finish();
        }
      }

      private void finish() {
        if (done) {
          return;
        }
        // A pending partial line is ended first; if that reaches maxLines, the nested finish has
        // already written the result, so this call stops.
        if (line.length() > 0) {
          endLine();
          if (done) {
            return;
          }
        }
        done = true;
        if (tabLines == 0 && spaceLines == 0) {
          indentType = INDENT_NONE;
        } else {
          // A tie goes to spaces: 3 tab lines and 3 space lines give INDENT_SPACES.
          indentType = tabLines > spaceLines ? INDENT_TABS : INDENT_SPACES;
        }
        int best = 0;
        int bestCount = 0;
        for (Map.Entry<Integer, Integer> e : steps.entrySet()) {
          // Picks the most frequent step, and the smaller one on a tie: steps 2, 2, 4, 4 give 2.
          if (e.getValue() > bestCount || (e.getValue() == bestCount && e.getKey() < best)) {
            best = e.getKey();
            bestCount = e.getValue();
          }
        }
        // The step is used only for space indentation; tabs, no indentation or no steps fall back
        // to defaultIndentSize.
        indentSize = indentType == INDENT_SPACES && best > 0 ? best : defaultIndentSize;
      }
    };
  }

  /**
   * @return The indent type, one of the INDENT_ constants.
   */
  public int getIndentType() {
    return indentType;
  }

  /**
   * @return The indent size.
   */
  public int getIndentSize() {
    return indentSize;
  }

  /**
   * @return The text of one indent level.
   */
  public String getIndentString() {
    // For tabs one level is a single tab whatever the size; otherwise it is indentSize spaces, and
    // INDENT_NONE yields spaces as well.
    if (indentType == INDENT_TABS) {
      return "\t";
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < indentSize; i++) {
      sb.append(' ');
    }
    return sb.toString();
  }
}
