/*
 * Base of the parse results. Each item reports its kind through getType, so callers can switch on
 * it instead of using instanceof, and reports its text through getStringValue, which toString also
 * returns.
 */
package ro.dalvetec.util.editorvars.parser.model;

/**
 * A part of a parsed editor variable expression: plain text, a variable, or a sequence of them.
 */
public abstract class LexicalItem {

  /**
   * The kinds of items.
   */
  public enum Type {
    /** Text without variables. */
    PLAIN_TEXT,
    /** A <code>${name}</code> or <code>${name(params)}</code> variable. */
    EDITOR_VARIABLE,
    /** An <code>${ask(...)}</code> variable. */
    ASK_EDITOR_VARIABLE,
    /** Text and variables following each other. */
    COMPOUND_ITEM
  }

  /**
   * @return The kind of this item.
   */
  public abstract Type getType();

  /**
   * @return The text of this item: the text itself for plain text, the expression for variables.
   */
  public abstract String getStringValue();

  @Override
  public String toString() {
    return getStringValue();
  }
}
