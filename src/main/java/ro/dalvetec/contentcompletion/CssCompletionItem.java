/*
 * Turns a code template into a completion proposal. The constructor finds the caret marker once,
 * the insert string is the text with every marker removed, and the present position points to
 * where the first marker stood. The kind is always TEMPLATE, and the content type is carried
 * along.
 */
package ro.dalvetec.contentcompletion;

import ro.dalvetec.contentcompletion.editor.model.CompletionItemKind;

/**
 * The completion proposal of a code template: it inserts the template content.
 */
public class CssCompletionItem extends AbstractCompletionItem implements ContentTypeItem {
  /** The template name. */
  private final String name;
  /** The inserted text. */
  private final String content;
  /** The description. */
  private final String description;
  /** The content type. */
  private final String contentType;
  /** The caret position in the inserted text, -1 for the place the template marks or its end. */
  private int cursorOffset;

  /**
   * Constructor.
   *
   * @param name The template name.
   * @param content The inserted text.
   * @param description The description.
   * @param contentType The content type.
   */
  public CssCompletionItem(String name, String content, String description, String contentType) {
    this.name = name;
    this.content = content;
    this.description = description;
    this.contentType = contentType;
    // The marker index in the raw text equals the caret place in the inserted text, because
    // nothing before the first marker is removed. For "<a>${caret}</a>" the offset is 3, so the
    // inserted "<a></a>" gets the caret between the tags. Without a marker, or with null content,
    // the offset is -1, meaning the end.
    this.cursorOffset = content != null && content.contains(CTItem.CARET) ? content.indexOf(CTItem.CARET) : -1;
  }

  /**
   * @param cursorOffset The caret position in the inserted text, -1 for its end.
   */
  public void setCursorOffset(int cursorOffset) {
    this.cursorOffset = cursorOffset;
  }

  @Override
  public int getPresentPosition() {
    return cursorOffset;
  }

  @Override
  public String getRenderString() {
    return name;
  }

  @Override
  public String getInsertString() {
    // Null content inserts an empty string rather than failing.
    return content != null ? content.replace(CTItem.CARET, "") : "";
  }

  @Override
  public String getDocumentation() {
    return description;
  }

  @Override
  public CompletionItemKind getKind() {
    return CompletionItemKind.TEMPLATE;
  }

  @Override
  public String getContentType() {
    return contentType;
  }
}
