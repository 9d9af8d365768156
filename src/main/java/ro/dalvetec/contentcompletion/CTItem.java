package ro.dalvetec.contentcompletion;

import ro.dalvetec.options.PersistentObject;

/**
 * A code template: a name, the content type it is offered in, the inserted text, a description
 * and an optional shortcut. Templates are kept in the options ("code-templates"), come built in,
 * or are read from template folders.
 */
public class CTItem implements PersistentObject, Cloneable {

  /**
   * Marks the caret position in the template content.
   */
  public static final String CARET = "${caret}";

  /** The content type, for example <code>text/xml</code>. */
  private String contentType;
  /** The name, offered as the completion proposal. */
  private String renderString;
  /** The inserted text. */
  private String content;
  /** The description. */
  private String description;
  /** The shortcut, may be <code>null</code>. */
  private String accelerator;
  /** <code>false</code> when the template is not offered. */
  private boolean enabled = true;
  /** <code>true</code> for a built-in template. */
  private transient boolean builtinTemplate;
  /** <code>true</code> for a template read from a template folder. */
  private transient boolean fromFile;
  /** The framework the template comes from, may be <code>null</code>. */
  private transient String frameworkName;

  /**
   * Constructor, for persistence.
   */
  public CTItem() {
  }

  /**
   * Constructor.
   *
   * @param contentType The content type.
   * @param name The name.
   * @param content The inserted text.
   * @param description The description.
   */
  public CTItem(String contentType, String name, String content, String description) {
    this(contentType, name, content, description, null, false);
  }

  /**
   * Constructor.
   *
   * @param contentType The content type.
   * @param name The name.
   * @param content The inserted text.
   * @param description The description.
   * @param accelerator The shortcut, may be <code>null</code>.
   * @param fromFile <code>true</code> for a template read from a template folder.
   */
  public CTItem(String contentType, String name, String content, String description, String accelerator,
      boolean fromFile) {
    this.contentType = contentType;
    this.renderString = name;
    this.content = content;
    this.description = description;
    this.accelerator = accelerator;
    this.fromFile = fromFile;
  }

  /**
   * @param name The name of a template.
   * @param contentType Its content type, may be <code>null</code>.
   * @return The key under which templates with the same name and content type are one template.
   */
  public static String getMergeKey(String name, String contentType) {
    return contentType + "\u0000" + name;
  }

  /**
   * @param other Another template.
   * @return <code>true</code> if it has the same name and content type.
   */
  public boolean hasSameNameAndContentType(CTItem other) {
    return other != null && getMergeKey(renderString, contentType).equals(getMergeKey(other.renderString, other.contentType));
  }

  /**
   * @return The completion proposal of the template.
   */
  public CompletionItem toCCItem() {
    return new CssCompletionItem(renderString, content, description, contentType);
  }

  /** @return The name. */
  public String getRenderString() {
    return renderString;
  }

  /** @return The content type. */
  public String getContentType() {
    return contentType;
  }

  /** @param contentType The content type. */
  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  /** @return The inserted text. */
  public String getContent() {
    return content;
  }

  /** @return The description. */
  public String getDescription() {
    return description;
  }

  /** @return The shortcut, may be <code>null</code>. */
  public String getAccelerator() {
    return accelerator;
  }

  /** @return <code>false</code> when the template is not offered. */
  public boolean isEnabled() {
    return enabled;
  }

  /** @param enabled <code>false</code> to stop offering the template. */
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /** @return <code>true</code> for a built-in template. */
  public boolean isBuiltinTemplate() {
    return builtinTemplate;
  }

  /** @param builtinTemplate <code>true</code> for a built-in template. */
  public void setBuiltinTemplate(boolean builtinTemplate) {
    this.builtinTemplate = builtinTemplate;
  }

  /** @return <code>true</code> for a template read from a template folder. */
  public boolean isFromFile() {
    return fromFile;
  }

  /** @return The framework the template comes from, may be <code>null</code>. */
  public String getFrameworkName() {
    return frameworkName;
  }

  /** @param frameworkName The framework the template comes from. */
  public void setFrameworkName(String frameworkName) {
    this.frameworkName = frameworkName;
  }

  @Override
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String toString() {
    return contentType + ":" + renderString;
  }
}
