package ro.dalvetec.template;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.basic.util.Equaler;
import ro.dalvetec.exml.editor.xmleditor.transform.CancelledException;
import ro.dalvetec.options.InvalidPersistentObjException;

/**
 * Simple editor template.
 */
@SkipObfuscate(classes = SkipLevel.PRIVATE, fields = SkipLevel.PRIVATE, methods = SkipLevel.PRIVATE)
public class SimpleEditorTemplate implements EditorTemplateWithContent, BuiltinEditorTemplate {
  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(SimpleEditorTemplate.class.getName());
  /**
   * The template name
   */
  private String description;
  /**
   * Extension of the file that will load by this template
   */
  private String extension;
  /**
   * The file content
   */
  private String content;
  /**
   * An ID for a customization panel 
   */
  private String customizationPageID;

  /**
   * Constructor
   */
  public SimpleEditorTemplate() {
  }

  /**
   * Constructor
   * 
   * @param description Template name
   * @param extension Extension of the file that will load by this template
   * @param content File content
   * @param customizationPageID Customization page ID
   */
  public SimpleEditorTemplate(String description, String extension, String content, String customizationPageID) {
    this.description = description;
    this.extension = extension;
    this.customizationPageID = customizationPageID;
    this.content = content;
  }

  /**
   * Constructor
   * 
   * @param description Template name
   * @param extension Extension of the file that will load by this template
   */
  public SimpleEditorTemplate(String description, String extension) {
    this(description, extension, null, null);
  }

  /**
   * Constructor
   * 
   * @param description Template name
   * @param extension Extension of the file that will load by this template
   * @param content The content
   */
  public SimpleEditorTemplate(String description, String extension, String content) {
    this(description, extension, content, null);
  }

  /**
   * @return the description
   */
  @Override
  public String getDescription() {
    // Never returns null, unlike getName, which returns the raw field.
    return description != null ? description : "";
  }

  /**
   * @return the name
   */
  @Override
  public String getName() {
    return description;
  }

  @Override
  public String getExtension() {
    return extension;
  }

  @Override
  public String getSource() {
    return null;
  }

  /**
   * Return the type of this template.
   */
  @Override
  public int getTemplateType() {
    return 1;
  }

  /**
   * @param parent The parent into which the content will be inserted.
   * @return The content information.
   */
  @Override
  public TemplateContentInfo getContentInfo(String parent) {
    // The parent is ignored and no variables are expanded. Without content this returns null, so
    // callers must handle a null result.
    return content != null ? TemplateTextUtil.splitAtCaret(content, "${caret}") : null;
  }

  @Override
  public TemplateContentInfo getContentInfo(String parent, boolean expandcurrentFileVars) throws IOException, CancelledException {
    // The expansion flag is ignored; the content is always returned as stored.
    return getContentInfo(parent);
  }
  
  
  @Override
  public TemplateContentInfo getContentInfo(String parent, boolean expandCurrentFileVars, boolean detectEncoding)
      throws IOException, CancelledException {
    // Every overload ends in the one-argument form, so neither flag has any effect.
    return getContentInfo(parent, detectEncoding);
  }

  /**
   * Set the template content
   * 
   * @param content
   */
  public void setContent(String content) {
    this.content = content;
  }

  @Override
  public int getCaretPosition() {
    // Falls back to offset 0 when there is no content or when no caret offset is imposed, which is
    // reported as -1.
    int result = 0;
    // The content is split again on every call; nothing is cached.
    TemplateContentInfo contentInfo = getContentInfo(null);
    if (contentInfo != null && contentInfo.getImposedCaretOffset() != -1) {
      result = contentInfo.getImposedCaretOffset();
    }
    return result;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object other) {
    boolean result = false;
    // Because instanceof is used, subclasses can compare equal. The customization page ID is not
    // part of equality.
    if (other instanceof SimpleEditorTemplate) {
      SimpleEditorTemplate cmpTemp = (SimpleEditorTemplate)other;
      result = Equaler.verifyEquals(extension, cmpTemp.extension) &&
      Equaler.verifyEquals(content, cmpTemp.content) && 
      Equaler.verifyEquals(description, cmpTemp.description);
    }
    return result;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // Hashes only the description, which equals also compares, so equal templates keep equal
    // hashes. A null description hashes to 1.
    return description != null ? description.hashCode() : 1;
  }

  @Override
  public Object clone() {
    Object clone = null;
    try {
      // This is a shallow copy, and all fields are strings shared with the original. If cloning is
      // refused, the error is logged and null is returned.
      clone = super.clone();
    } catch (CloneNotSupportedException e) {
      logger.error(e, e);
    }
    return clone;
  }

  @Override
  public void checkValid() throws InvalidPersistentObjException {
    // Content and customization page ID may be null in a valid template.
    if (description == null || extension == null) {
      throw new InvalidPersistentObjException("Invalid editor template: " +
          "description " + description + ", extension " + extension + " content " + content);
    }
  }

  @Override
  public String[] getNotPersistentFieldNames() {
    return null;
  }

  @Override
  public String getAdditionalInformation() {
    return null;
  }

  @Override
  public boolean isCustomizable() {
    // A template is customizable exactly when it has a page ID.
    return customizationPageID != null;
  }

  @Override
  public String getCustomizePageID() {
    return customizationPageID;
  }
  
  @Override
  public String getLongDescription() {
    return null;
  }

  @Override
  public String getTypeProperty() {
    return "simple_editor";
  }

  @Override
  public String getFilenamePrefix() {
    return null;
  }

  @Override
  public String getFilenameSuffix() {
    return null;
  }
  
  @Override
  public String toString() {
    return "SimpleEditorTemplate: " + 
        "description " + description + ", extension " + extension + " content " + content;
  }
}
