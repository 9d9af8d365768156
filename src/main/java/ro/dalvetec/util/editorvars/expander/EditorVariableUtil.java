/*
 * Turns a parsed variable back into its ${...} text, which is what EditorVariable.getStringValue
 * returns. Because parameters are written through their own getStringValue, nested variables are
 * written by recursing through serialize. Ask variables are written field by field from their
 * getters, and other variables from their parameter list. A parameter is quoted only when it would
 * not parse back plainly.
 */
package ro.dalvetec.util.editorvars.expander;

import java.util.Iterator;
import java.util.List;

import ro.dalvetec.util.editorvars.parser.model.AskEditorVariable;
import ro.dalvetec.util.editorvars.parser.model.EditorVariable;
import ro.dalvetec.util.editorvars.parser.model.LexicalItem;

/**
 * Writes editor variables back as expressions.
 */
public class EditorVariableUtil {

  private EditorVariableUtil() {
  }

  /**
   * Writes a variable as an expression that parses back to the same variable.
   *
   * @param editorVariable The variable.
   *
   * @return The expression, like <code>${name}</code> or <code>${name(p1, 'p 2')}</code>.
   */
  public static String serialize(EditorVariable editorVariable) {
    StringBuilder sb = new StringBuilder("${").append(editorVariable.getName());
    if (editorVariable instanceof AskEditorVariable) {
      AskEditorVariable ask = (AskEditorVariable) editorVariable;
      // The message is always quoted, even when empty, so a comma or parenthesis in it stays
      // inside the first parameter; a missing message is written as ''.
      sb.append('(').append(quote(value(ask.getMessage())));
      sb.append(", ").append(value(ask.getInputType()));
      Iterator<LexicalItem> values = ask.getValueEnumeration().iterator();
      if (values.hasNext()) {
        sb.append(", ");
        // A pending list is one variable, written as its own expression without parentheses, like
        // ${ask('m', combobox, ${list})}; for list input types the parser reads this back as
        // pending.
        if (ask.hasPendingValue()) {
          sb.append(values.next().getStringValue());
        } else {
          // Entries are joined with ';' inside parentheses, so two entries e1 and e2 give (e1;e2).
          sb.append('(');
          while (values.hasNext()) {
            sb.append(value(values.next()));
            if (values.hasNext()) {
              sb.append(';');
            }
          }
          sb.append(')');
        }
      }
      if (ask.getDefaultValue() != null) {
        // The default is always quoted; the answer id is written as stored, so its @ comes from
        // the parsed text.
        sb.append(", ").append(quote(value(ask.getDefaultValue())));
      }
      if (ask.getAnswerId() != null) {
        sb.append(", ").append(value(ask.getAnswerId()));
      }
      sb.append(')');
    } else {
      List<LexicalItem> params = editorVariable.getParams();
      if (!params.isEmpty()) {
        sb.append('(');
        for (int i = 0; i < params.size(); i++) {
          if (i > 0) {
            sb.append(", ");
          }
          String param = value(params.get(i));
          // A parameter is quoted only when needed: a, b gives 'a, b', an empty parameter gives
          // '', and name stays name.
          sb.append(needsQuotes(param) ? quote(param) : param);
        }
        sb.append(')');
      }
    }
    return sb.append('}').toString();
  }

  /**
   * @return The text of an item, empty for none.
   */
  private static String value(LexicalItem item) {
    return item != null ? item.getStringValue() : "";
  }

  /**
   * @return <code>true</code> if the parameter would not parse back unquoted.
   */
  private static boolean needsQuotes(String param) {
    // The parser trims parameters, so empty text or leading and trailing spaces would be lost
    // without quotes.
    if (param.isEmpty() || param.trim().length() != param.length()) {
      return true;
    }
    for (int i = 0; i < param.length(); i++) {
      // The parser uses these characters to separate, group or quote parameters and list entries.
      if (",()'\";".indexOf(param.charAt(i)) != -1) {
        return true;
      }
    }
    return false;
  }

  /**
   * @return The text in single quotes, its quotes escaped.
   */
  private static String quote(String text) {
    // Only single quotes are escaped; parseParam removes the outer quotes and turns \' back into
    // ', so it's becomes 'it\'s' and reads back as it's.
    return "'" + text.replace("'", "\\'") + "'";
  }
}
