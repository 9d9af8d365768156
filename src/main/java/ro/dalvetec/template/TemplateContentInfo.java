/*
 * Carries template content to the code that inserts it, together with where the caret should go
 * afterwards. Both values are final and set only by the constructor, so an instance can be passed
 * around and read many times without changing. Readers must check for a null content and for -1
 * before using the offset.
 */
package ro.dalvetec.template;

/**
 * The content of a template, ready to insert, with the caret offset the template imposes.
 */
public class TemplateContentInfo {
  /**
   * The content, may be <code>null</code>.
   */
  private final String content;
  /**
   * The caret offset in the content, -1 when the template imposes none.
   */
  private final int imposedCaretOffset;

  /**
   * Constructor.
   *
   * @param content            The content, may be <code>null</code>.
   * @param imposedCaretOffset The caret offset in the content, -1 for none.
   */
  public TemplateContentInfo(String content, int imposedCaretOffset) {
    this.content = content;
    this.imposedCaretOffset = imposedCaretOffset;
  }

  /**
   * @return The content, may be <code>null</code>.
   */
  public String getContent() {
    return content;
  }

  /**
   * @return The caret offset in the content, -1 when the template imposes none.
   */
  public int getImposedCaretOffset() {
    return imposedCaretOffset;
  }
}
