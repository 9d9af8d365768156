/*
 * Indents and unindents lines inside a preformatted element through the editor's AuthorAccess.
 * Each public method first finds the code block with getCodeBlock, which climbs from the selection
 * start, or the caret, to the nearest preformatted ancestor and requires the selection end to lie
 * inside it. getLineStarts then lists the offset of every line touched. indent and unindent edit
 * those offsets from last to first inside one compound edit, so the change undoes in a single
 * step. canIndent and canUnindent answer the same questions without editing.
 */
package ro.dalvetec.ecss.component.indent;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.access.AuthorEditorAccess;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * Indents and unindents the lines of a code block (a preformatted element) in the Author page:
 * Tab adds an indent at the start of the caret line, or of every selected line; Shift+Tab removes
 * one.
 */
public class IndentDetails {

  private static final Logger logger = LoggerFactory.getLogger(IndentDetails.class.getName());

  /**
   * The indent added by Tab.
   */
  static final String INDENT = "  ";

  /**
   * The DITA classes of preformatted elements.
   */
  private static final String[] PREFORMATTED_CLASSES = {" topic/pre ", " topic/lines "};

  /**
   * The names of preformatted elements of the other vocabularies.
   */
  private static final String[] PREFORMATTED_NAMES = {"pre", "programlisting", "screen", "literallayout",
      "codeblock", "code-block"};

  private final AuthorAccess authorAccess;

  /**
   * @param authorAccess Access to the editor.
   */
  public IndentDetails(AuthorAccess authorAccess) {
    this.authorAccess = authorAccess;
  }

  /**
   * @return The preformatted element holding the caret and the whole selection, or null.
   */
  private AuthorElement getCodeBlock() {
    AuthorEditorAccess editor = authorAccess.getEditorAccess();
    // Without a selection, start and end are both the caret offset, so the block and line lookups
    // reduce to the caret line.
    int start = editor.hasSelection() ? editor.getSelectionStart() : editor.getCaretOffset();
    int end = editor.hasSelection() ? editor.getSelectionEnd() : editor.getCaretOffset();
    try {
      AuthorNode node = authorAccess.getDocumentController().getNodeAtOffset(start);
      while (node != null) {
        if (node.getType() == AuthorNode.NODE_TYPE_ELEMENT && isPreformatted((AuthorElement) node)) {
          // Only the nearest preformatted ancestor is tried; if the selection runs past its end
          // the result is null rather than an outer block.
          return end <= node.getEndOffset() ? (AuthorElement) node : null;
        }
        node = node.getParent();
      }
    } catch (BadLocationException e) {
      logger.debug(e.getMessage(), e);
    }
    return null;
  }

  private static boolean isPreformatted(AuthorElement element) {
    AttrValue cls = element.getAttribute("class");
    if (cls != null && cls.getValue() != null) {
      for (String c : PREFORMATTED_CLASSES) {
        // A space is appended so that a class token at the very end of the value still matches a
        // pattern that ends with a space.
        if ((cls.getValue() + " ").contains(c)) {
          return true;
        }
      }
    }
    String local = element.getLocalName();
    for (String n : PREFORMATTED_NAMES) {
      if (n.equals(local)) {
        return true;
      }
    }
    return false;
  }

  /**
   * @param block The code block.
   * @return The offsets where the lines of the caret or of the selection start.
   */
  private List<Integer> getLineStarts(AuthorElement block) {
    AuthorEditorAccess editor = authorAccess.getEditorAccess();
    int start = editor.hasSelection() ? editor.getSelectionStart() : editor.getCaretOffset();
    int end = editor.hasSelection() ? editor.getSelectionEnd() : editor.getCaretOffset();
    CharSequence content = authorAccess.getDocumentController().getContentCharSequence();
    int blockStart = block.getStartOffset() + 1;
    int lineStart = start;
    // Steps back from the start to just after the previous newline, stopping at blockStart, the
    // first offset inside the block.
    while (lineStart > blockStart && content.charAt(lineStart - 1) != '\n') {
      lineStart--;
    }
    List<Integer> starts = new ArrayList<>();
    starts.add(lineStart);
    // Example: a selection with start 0 and end 4 over newlines at 1 and 3 gives starts 0 and 2;
    // the newline at 3 is skipped because 4 is not below end, so the line the selection stops at
    // is left alone.
    for (int i = lineStart; i < end && i < block.getEndOffset(); i++) {
      // A selection ending right at a line start does not take that line.
      if (content.charAt(i) == '\n' && i + 1 < end) {
        starts.add(i + 1);
      }
    }
    return starts;
  }

  /**
   * @return <code>true</code> when the caret or the selection is in a code block.
   */
  public boolean canIndent() {
    return getCodeBlock() != null;
  }

  /**
   * @return <code>true</code> when the caret or the selection is in a code block and one of its
   *         lines starts with white space.
   */
  public boolean canUnindent() {
    AuthorElement block = getCodeBlock();
    if (block != null) {
      CharSequence content = authorAccess.getDocumentController().getContentCharSequence();
      for (int s : getLineStarts(block)) {
        // The bound check keeps a line start sitting at the block end from being read as a
        // character of the line.
        if (s < block.getEndOffset() && (content.charAt(s) == ' ' || content.charAt(s) == '\t')) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Adds an indent at the start of each line of the caret or of the selection.
   */
  public void indent() {
    AuthorElement block = getCodeBlock();
    if (block != null) {
      AuthorDocumentController ctrl = authorAccess.getDocumentController();
      List<Integer> starts = getLineStarts(block);
      ctrl.beginCompoundEdit();
      try {
        // From the last line up, so the earlier offsets stay valid.
        for (int i = starts.size() - 1; i >= 0; i--) {
          ctrl.insertText(starts.get(i), INDENT);
        }
      } finally {
        ctrl.endCompoundEdit();
      }
    }
  }

  /**
   * Removes one indent (up to two spaces, or a tab) from the start of each line of the caret or of
   * the selection.
   */
  public void unindent() {
    AuthorElement block = getCodeBlock();
    if (block != null) {
      AuthorDocumentController ctrl = authorAccess.getDocumentController();
      CharSequence content = ctrl.getContentCharSequence();
      List<Integer> starts = getLineStarts(block);
      ctrl.beginCompoundEdit();
      try {
        // Works from the last line upwards for the same reason as indent: each deletion shifts
        // only the offsets after it.
        for (int i = starts.size() - 1; i >= 0; i--) {
          int s = starts.get(i);
          int n = 0;
          // A leading tab counts as a whole indent; otherwise up to INDENT.length() spaces, two,
          // are removed, stopping at the first non-space or at the block end, so a line with one
          // leading space loses just that one.
          if (s < content.length() && content.charAt(s) == '\t') {
            n = 1;
          } else {
            while (n < INDENT.length() && s + n < block.getEndOffset() && content.charAt(s + n) == ' ') {
              n++;
            }
          }
          if (n > 0) {
            // The controller deletes an inclusive interval.
            ctrl.delete(s, s + n - 1);
          }
        }
      } finally {
        ctrl.endCompoundEdit();
      }
    }
  }

}
