/*
 * Holds a run of literal text, which may be empty, as for an empty parameter; getText and
 * getStringValue both return it unchanged.
 */
package ro.dalvetec.util.editorvars.parser.model;

/**
 * Text without variables.
 */
public class PlainText extends LexicalItem {

  private final String text;

  /**
   * @param text The text.
   */
  public PlainText(String text) {
    this.text = text;
  }

  /**
   * @return The text.
   */
  public String getText() {
    return text;
  }

  @Override
  public Type getType() {
    return Type.PLAIN_TEXT;
  }

  @Override
  public String getStringValue() {
    return text;
  }
}
