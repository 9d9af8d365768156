/*
 * Answers a completion request by filtering a fixed table of 38 keywords against the prefix of the
 * context. Each match becomes a proposal that both shows and inserts the keyword, in table order,
 * in a new list for every call.
 */
package ro.dalvetec.contentcompletion.javascript;

import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.contentcompletion.CompletionListener;
import ro.dalvetec.contentcompletion.ContentContext;
import ro.dalvetec.contentcompletion.ContentProposal;
import ro.dalvetec.exml.editor.EditorBase;

/**
 * Proposes the JavaScript keywords that start with the typed prefix.
 */
public class JavaScriptCompletionProvider implements CompletionListener {

  /**
   * The keywords.
   */
  private static final String[] KEYWORDS = {
    "break", "case", "catch", "class", "const", "continue", "debugger", "default", "delete", "do",
    "else", "export", "extends", "false", "finally", "for", "function", "if", "import", "in",
    "instanceof", "let", "new", "null", "return", "super", "switch", "this", "throw", "true", "try",
    "typeof", "undefined", "var", "void", "while", "with", "yield"};

  /**
   * The editor, may be <code>null</code>.
   */
  private final EditorBase editor;

  /**
   * Constructor.
   *
   * @param editor The editor, may be <code>null</code>.
   */
  public JavaScriptCompletionProvider(EditorBase editor) {
    this.editor = editor;
  }

  /**
   * @return The editor, may be <code>null</code>.
   */
  public EditorBase getEditor() {
    return editor;
  }

  @Override
  public List<ContentProposal> getProposals(ContentContext context, boolean valuePosition) {
    List<ContentProposal> proposals = new ArrayList<ContentProposal>();
    // A null prefix is treated as empty, which every keyword starts with, so all 38 are proposed.
    String prefix = context.getPrefix() != null ? context.getPrefix() : "";
    for (String keyword : KEYWORDS) {
      // Matching is case sensitive: the prefix "de" gives debugger, default and delete, while "De"
      // gives nothing.
      if (keyword.startsWith(prefix)) {
        proposals.add(new ContentProposal(keyword, keyword, 0, null));
      }
    }
    return proposals;
  }
}
