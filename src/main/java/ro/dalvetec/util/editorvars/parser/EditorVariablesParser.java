/*
 * Splits text into PlainText runs and EditorVariable items by scanning for ${ and finding where
 * that variable closes. findClose and skipQuoted skip quoted text and nested variables, so
 * parentheses and separators inside them do not count. Parameter lists are split at top-level
 * commas, and a sub-parser that shares the error listeners parses each parameter again; this is
 * how variables nest inside parameters. Ask variables get their own layout through parseAsk and
 * parseAskValueEnumerationPart. Every registered listener hears each error before the
 * ParseException is thrown.
 */
package ro.dalvetec.util.editorvars.parser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ro.dalvetec.util.editorvars.expander.ErrorListener;
import ro.dalvetec.util.editorvars.parser.model.AskEditorVariable;
import ro.dalvetec.util.editorvars.parser.model.CompoundLexicalItem;
import ro.dalvetec.util.editorvars.parser.model.EditorVariable;
import ro.dalvetec.util.editorvars.parser.model.LexicalItem;
import ro.dalvetec.util.editorvars.parser.model.PlainText;

/**
 * Parses a text holding editor variables into plain text and variables. A variable is
 * <code>${name}</code> or <code>${name(param1, param2)}</code>; parameters are plain or in quotes
 * (<code>'...'</code>, <code>"..."</code>, a quote escaped with a backslash) and may hold variables.
 * <code>${ask('message', type, ('value':'label'; ...), 'default', @id)}</code> asks the user.
 * A <code>${</code> that is never closed is plain text.
 */
public class EditorVariablesParser {

  /**
   * The input types of the ask variable whose third parameter is the list of values.
   */
  private static final String[] LIST_INPUT_TYPES = {"combobox", "editable_combobox", "radio"};

  /**
   * Never null: a null input is read as empty, so parse then returns an empty list.
   */
  private final String text;
  /**
   * Each sub-parser gets a copy of this list when it is made.
   */
  private final List<ErrorListener> errorListeners = new ArrayList<>();

  /**
   * @param text The text to parse.
   */
  public EditorVariablesParser(String text) {
    this.text = text != null ? text : "";
  }

  /**
   * @param listeners Notified about the problems found.
   */
  public void addErrorListeners(Collection<ErrorListener> listeners) {
    errorListeners.addAll(listeners);
  }

  /**
   * @return The plain text and variables of the text, in order.
   *
   * @throws ParseException If a variable with parameters is not closed.
   */
  public List<LexicalItem> parse() throws ParseException {
    List<LexicalItem> items = new ArrayList<>();
    StringBuilder plain = new StringBuilder();
    // Copies the text before each ${ into plain. An unclosed ${ is kept as text, and the scan
    // resumes right after it, so an inner ${ can still start a variable.
    int i = 0;
    while (i < text.length()) {
      int start = text.indexOf("${", i);
      if (start == -1) {
        plain.append(text, i, text.length());
        break;
      }
      plain.append(text, i, start);
      int end = findVariableEnd(start);
      // Example: in a${b, findVariableEnd returns -1 and the result is the single PlainText a${b.
      if (end == -1) {
        plain.append("${");
        i = start + 2;
      } else {
        // Pending plain text is flushed before each variable, so items keep their order and
        // adjacent text runs merge into one PlainText.
        if (plain.length() > 0) {
          items.add(new PlainText(plain.toString()));
          plain.setLength(0);
        }
        items.add(parseVariable(start, end));
        // end already points past the closing brace.
        i = end;
      }
    }
    if (plain.length() > 0) {
      items.add(new PlainText(plain.toString()));
    }
    return items;
  }

  /**
   * Parses the text as the value list of an ask variable: <code>('value':'label'; ...)</code>.
   *
   * @return The entries of the list.
   *
   * @throws ParseException If the text is not such a list.
   */
  public List<LexicalItem> parseAskValueEnumerationPart() throws ParseException {
    // The text must start with '(' and end with ')', and the first '(' must close at the last ')';
    // (a)(b) is rejected because the first group closes at index 2, not at 5.
    String trimmed = text.trim();
    if (!trimmed.startsWith("(") || findClose(text, text.indexOf('(')) != text.lastIndexOf(')')
        || !trimmed.endsWith(")")) {
      throw error("Expected a list of values like ('value':'label'; ...): " + text, 0);
    }
    int open = text.indexOf('(');
    List<LexicalItem> entries = new ArrayList<>();
    // Entries are split at ';' outside quotes, parentheses and variables. Blank entries are
    // dropped, so a trailing ';' is accepted. Each entry is parsed as text, which keeps its
    // quotes, so 'v':'l' stays as written.
    for (String entry : split(text.substring(open + 1, text.lastIndexOf(')')), ';')) {
      if (!entry.trim().isEmpty()) {
        entries.add(toItem(sub(entry.trim()).parse()));
      }
    }
    return entries;
  }

  /**
   * @param start The index of a <code>${</code>.
   *
   * @return The index after the <code>}</code> closing the variable, -1 if it is not closed.
   *
   * @throws ParseException If a parameter list is not closed.
   */
  private int findVariableEnd(int start) throws ParseException {
    // Reads the name up to the first '}' or '('. Meeting another ${ first makes this one plain
    // text, and parse then tries the inner one.
    int j = start + 2;
    while (j < text.length() && text.charAt(j) != '}' && text.charAt(j) != '(') {
      if (text.startsWith("${", j)) {
        return -1;
      }
      j++;
    }
    // Reaching the end without a '}' or '(' leaves the ${ as plain text.
    if (j >= text.length()) {
      return -1;
    }
    if (text.charAt(j) == '}') {
      return j + 1;
    }
    // With parameters, the ')' matching the '(' must be followed, after optional whitespace, by
    // '}'; anything else is an error, not plain text. Example: ${f(a) x} throws, while ${f(a) }
    // ends after its brace.
    int close = findClose(text, j);
    int k = close + 1;
    while (close != -1 && k < text.length() && Character.isWhitespace(text.charAt(k))) {
      k++;
    }
    if (close == -1 || k >= text.length() || text.charAt(k) != '}') {
      throw error("The parameters of the editor variable are not closed: "
          + text.substring(start, Math.min(text.length(), start + 60)), start);
    }
    return k + 1;
  }

  /**
   * @param s A text.
   * @param open The index of a '(' in it.
   *
   * @return The index of the ')' that closes it, skipping quotes and variables; -1 if none.
   */
  private static int findClose(String s, int open) {
    // Returns -1 when an indexOf found no '('.
    if (open < 0) {
      return -1;
    }
    // Starts at open itself, so that '(' makes depth 1 and the ')' that brings it back to 0 is the
    // match; in (a(b)c) depth goes 1, 2, 1, 0 at the last ')'.
    int depth = 0;
    int k = open;
    while (k < s.length()) {
      char c = s.charAt(k);
      // A quote jumps to its closing quote, so parentheses inside quotes are ignored; an unclosed
      // quote means no match.
      if (c == '\'' || c == '"') {
        k = skipQuoted(s, k);
        if (k == -1) {
          return -1;
        }
      } else if (s.startsWith("${", k)) {
        int close = s.indexOf('}', k);
        int paren = s.indexOf('(', k);
        if (paren != -1 && (close == -1 || paren < close)) {
          int inner = findClose(s, paren);
          close = inner == -1 ? -1 : s.indexOf('}', inner);
        }
        if (close == -1) {
          return -1;
        }
        // k becomes the '}', and the k++ below moves past it.
        k = close;
      } else if (c == '(') {
        depth++;
      } else if (c == ')') {
        depth--;
        if (depth == 0) {
          return k;
        }
      }
      k++;
    }
    return -1;
  }

  /**
   * @return The index of the quote that closes the one at <code>start</code>, -1 if none.
   */
  private static int skipQuoted(String s, int start) {
    char quote = s.charAt(start);
    for (int k = start + 1; k < s.length(); k++) {
      // A backslash before the same quote escapes it, and both characters are skipped; a backslash
      // before anything else is an ordinary character. In 'it\'s' the closing quote is the last
      // character.
      if (s.charAt(k) == '\\' && k + 1 < s.length() && s.charAt(k + 1) == quote) {
        k++;
      } else if (s.charAt(k) == quote) {
        return k;
      }
    }
    return -1;
  }

  /**
   * Splits at the separators that are not in quotes, parentheses or variables.
   */
  private static List<String> split(String s, char separator) {
    List<String> parts = new ArrayList<>();
    int depth = 0;
    int from = 0;
    for (int k = 0; k < s.length(); k++) {
      char c = s.charAt(k);
      // A quote that closes is skipped whole; a quote that never closes counts as an ordinary
      // character.
      if ((c == '\'' || c == '"') && skipQuoted(s, k) != -1) {
        k = skipQuoted(s, k);
      } else if (c == '(' || c == '{') {
        depth++;
      } else if (c == ')' || c == '}') {
        depth--;
      } else if (c == separator && depth == 0) {
        parts.add(s.substring(from, k));
        from = k + 1;
      }
    }
    // The text after the last separator is always added, so empty input gives one empty part, and
    // a,b, gives a, b and an empty part.
    parts.add(s.substring(from));
    return parts;
  }

  /**
   * @param start The index of the <code>${</code>.
   * @param end The index after the closing <code>}</code>.
   *
   * @return The variable.
   */
  private EditorVariable parseVariable(int start, int end) throws ParseException {
    String body = text.substring(start + 2, end - 1);
    int open = body.indexOf('(');
    if (open == -1) {
      // Without '(', the whole body, trimmed, is the name, so ${ x } is named x.
      return new EditorVariable(body.trim(), new ArrayList<>());
    }
    String name = body.substring(0, open).trim();
    // Parameters are the text between the first '(' and the last ')', split at top-level commas.
    // ${f()} yields one blank segment, which is cleared so that f has no parameters.
    List<String> segments = split(body.substring(open + 1, body.lastIndexOf(')')), ',');
    if (segments.size() == 1 && segments.get(0).trim().isEmpty()) {
      segments.clear();
    }
    // Only the exact name ask, after trimming, takes the ask layout.
    if (AskEditorVariable.NAME.equals(name)) {
      return parseAsk(segments, start);
    }
    List<LexicalItem> params = new ArrayList<>();
    for (String segment : segments) {
      params.add(parseParam(segment));
    }
    return new EditorVariable(name, params);
  }

  /**
   * The ask variable: message, input type, then the optional value list, default value and
   * answer id.
   */
  private AskEditorVariable parseAsk(List<String> segments, int start) throws ParseException {
    // An ask with no parameters has no message, so it is reported as an error.
    if (segments.isEmpty()) {
      throw error("The ask editor variable needs a message.", start);
    }
    LexicalItem message = parseParam(segments.get(0));
    // A missing input type defaults to generic.
    LexicalItem inputType = segments.size() > 1 ? parseParam(segments.get(1)) : new PlainText("generic");
    List<LexicalItem> values = new ArrayList<>();
    boolean pending = false;
    int idx = 2;
    if (idx < segments.size()) {
      String segment = segments.get(idx).trim();
      // The third parameter is the value list only when it starts with '('. For list input types
      // it is also the list when it is a variable whose expansion gives the list, and it is then
      // marked pending. Otherwise it is read as the default value.
      if (segment.startsWith("(")) {
        values = sub(segment).parseAskValueEnumerationPart();
        idx++;
      } else if (isListType(inputType.getStringValue()) && segment.startsWith("${")) {
        values.add(parseParam(segment));
        pending = true;
        idx++;
      }
    }
    LexicalItem defaultValue = null;
    // A remaining parameter is the default unless it starts with @, so ${ask('m', generic, @id)}
    // has no default and id @id.
    if (idx < segments.size() && !segments.get(idx).trim().startsWith("@")) {
      defaultValue = parseParam(segments.get(idx));
      idx++;
    }
    LexicalItem answerId = null;
    if (idx < segments.size()) {
      // The answer id is kept as trimmed text, including its @; parameters after it are not read.
      answerId = new PlainText(segments.get(idx).trim());
    }
    return new AskEditorVariable(message, inputType, values, defaultValue, answerId, pending);
  }

  /**
   * @return <code>true</code> for the input types that take a list of values.
   */
  private static boolean isListType(String inputType) {
    for (String type : LIST_INPUT_TYPES) {
      // The comparison trims the input type and is case-sensitive.
      if (type.equals(inputType.trim())) {
        return true;
      }
    }
    return false;
  }

  /**
   * A parameter: trimmed, its quotes removed, the variables in it parsed.
   */
  private LexicalItem parseParam(String segment) throws ParseException {
    String value = segment.trim();
    // The outer quotes are removed only when the quote at index 0 closes at the last character, so
    // 'a' b stays as written. Inside, only escaped copies of that same quote are unescaped.
    if (value.length() >= 2 && (value.charAt(0) == '\'' || value.charAt(0) == '"')
        && skipQuoted(value, 0) == value.length() - 1) {
      char quote = value.charAt(0);
      value = value.substring(1, value.length() - 1).replace("\\" + quote, String.valueOf(quote));
    }
    // The unquoted text is parsed again, so a parameter like ${cfn}.xml becomes a
    // CompoundLexicalItem of a variable and text.
    return toItem(sub(value).parse());
  }

  /**
   * @return One item for the parsed parts.
   */
  private static LexicalItem toItem(List<LexicalItem> items) {
    // An empty parameter becomes empty plain text, never null. One part is returned as it is; more
    // parts are wrapped in a CompoundLexicalItem.
    if (items.isEmpty()) {
      return new PlainText("");
    }
    return items.size() == 1 ? items.get(0) : new CompoundLexicalItem(items);
  }

  /**
   * @return A parser of a part of the text, with the same listeners.
   */
  private EditorVariablesParser sub(String part) {
    EditorVariablesParser parser = new EditorVariablesParser(part);
    parser.errorListeners.addAll(errorListeners);
    return parser;
  }

  /**
   * Notifies the listeners.
   *
   * @return The exception to throw.
   */
  private ParseException error(String message, int offset) {
    // Every listener hears the error before the caller throws the returned exception, so listeners
    // also see errors raised in nested sub-parsers. The offset counts in this parser's own text.
    ParseException ex = new ParseException(message, offset);
    for (ErrorListener listener : errorListeners) {
      listener.error(message, ex);
    }
    return ex;
  }
}
