/*
 * Extends the built-in simple template with a content type that its documents must open with, set
 * at construction or filled in by serialization.
 */
package ro.dalvetec.template;

/**
 * A built-in template whose documents open with a given content type, whatever their extension.
 */
public class SimpleEditorTemplateWithImposedContentType extends SimpleEditorTemplate {

  /**
   * The content type the documents open with.
   */
  private String imposedContentType;

  /**
   * Constructor needed by serialization.
   */
  public SimpleEditorTemplateWithImposedContentType() {
  }

  /**
   * Constructor.
   *
   * @param description         The description.
   * @param extension           The extension.
   * @param content             The content, may be <code>null</code>.
   * @param imposedContentType  The content type the documents open with.
   * @param customizationPageID The options page of the template, may be <code>null</code>.
   */
  public SimpleEditorTemplateWithImposedContentType(String description, String extension, String content,
      String imposedContentType, String customizationPageID) {
    // The description, extension, content and options page are handled by the superclass; only the
    // imposed type is stored here.
    super(description, extension, content, customizationPageID);
    // The type is stored as given and may be null; with the serialization constructor it stays
    // null until it is filled in.
    this.imposedContentType = imposedContentType;
  }

  /**
   * @return The content type the documents open with.
   */
  public String getImposedContentType() {
    return imposedContentType;
  }
}
