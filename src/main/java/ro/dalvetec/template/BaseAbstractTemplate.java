package ro.dalvetec.template;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.editor.EditorTemplate;

/**
 * Editor template
 */
@SkipObfuscate(
    classes=SkipLevel.PRIVATE,
    fields=SkipLevel.PRIVATE,
    methods=SkipLevel.PRIVATE)
public abstract class BaseAbstractTemplate implements EditorTemplate{

  protected static final Logger logger = LoggerFactory.getLogger(BaseAbstractTemplate.class.getName());

  /**
   * Small icon path property name
   */
  public static final String SMALL_ICON = "smallIcon";

  /**
   * Big icon path property name
   */
  public static final String BIG_ICON = "bigIcon";
  
  /**
   * The resource reference to the resource which contains the long description.
   */
  public static final String LONG_DESC_REF = "longDescriptionReference";
  
  /**
   * Template type property name
   */
  public static final String TYPE = "type";

  /**
   * Filename prefix property name
   */
  public static final String FILENAME_PREFIX = "filenamePrefix";

  /**
   * Filename suffix property name
   */
  public static final String FILENAME_SUFFIX = "filenameSuffix";

  /**
   * Display name name property name
   */
  public static final String DISPLAY_NAME = "displayName";

  /**
   * Template target name property name
   */
  public static final String TARGET = "target";

  /**
   * Standalone templates target name
   */
  public static final String TARGET_STANDALONE = "sa";
  
  /**
   * Template priority property name
   */
  public static final String PRIORITY = "priority";
  
  /**
   * Template tags
   */
  public static final String TAGS = "tags";
  
  /**
   * Template tag sample
   */
  public static final String TAG_SAMPLE = "sample";
  
  /**
   * The name of the other property which keep the filters for expanding automatically editor variables from the template content and description.
   */
  public static final String EXPAND_ED_VARS_INCLUDE_FILTER = "expandEditorVariablesIncludeFilter";

  /**
   * The name of the other property which keep the filters for preventing editor variables <br>
   * expansion from the template content and description.
   */
  public static final String EXPAND_ED_VARS_EXCLUDE_FILTER = "expandEditorVariablesExcludeFilter";

  /**
   * Information from where this template comes, used to display the provider name in template lists.
   */
  protected String sourceInformation;

  /**
   * <code>true</code> if the template is from frameworks.
   */
  protected boolean isFromFrameworks = false;

  /**
   * Small icon path
   */
  protected String smallIconPath = null;

  /**
   * Big icon path
   */
  protected String bigIconPath = null;

  /**
   * The description and its optional reference to an external resource.
   */
  private LongDescriptionProvider longDescriptionProvider = null;

  /**
   * The template type
   */
  protected String typeProperty = null;

  /**
   * The filename prefix
   */
  protected String filenamePrefix = null;

  /**
   * The filename suffix
   */
  protected String filenameSuffix = null;

  /**
   * The template display name
   */
  protected String displayName = null;

  /**
   * Get template type based on the given file name.
   *
   * @param file Object to test based on the file name.
   *
   * @return The template type based on the file name extension.
   */
  public static int getTemplateType(File file) {
    // Only a directory ending in ".dxpr" gets type 4 here. A plain file with that name falls
    // through to the name check and gets 2.
    if(file.isDirectory() && file.getName().endsWith(".dxpr")) {
      return 4;
    } else {
      return getTemplateType(file.getName());
    }
  }

  /**
   * Get template type based on the given file name.
   *
   * @param fileLocation A file name to test.
   *
   * @return The template type based on the file name extension.
   */
  public static int getTemplateType(String fileLocation) {
    // Any name without a recognised suffix, including an empty one, gets 2. Matching is
    // case-sensitive, so ".BIN" also gets 2. A null name throws NullPointerException.
    int result = 2;
    if (fileLocation.endsWith(".bin")) {
      result = 3;
    } else if(fileLocation.endsWith(".zxpr")) {
      result = 4;
    }
    return result;
  }



  /**
   * Set some main (known) template properties
   *
   * @param smallIconPath Small icon path
   * @param bigIconPath Big icon path
   * @param typeProperty Template type.
   * @param filenamePrefix Filename prefix.
   * @param filenameSuffix Filename suffix.
   * @param displayName Template display name.
   */
  public void setMainProperties(
      String smallIconPath,
      String bigIconPath,
      String typeProperty,
      String filenamePrefix,
      String filenameSuffix,
      String displayName){
    // All six fields are overwritten together, so a null argument clears a value set earlier.
    this.smallIconPath   = smallIconPath;
    this.bigIconPath     = bigIconPath;
    this.typeProperty    = typeProperty;
    this.filenamePrefix  = filenamePrefix;
    this.filenameSuffix  = filenameSuffix;
    this.displayName     = displayName;
  }
  
  /**
   * Get the template file name which is actually the template location.
   *
   * @return Template file name
   */
  public abstract String getTemplateFileName();
  
  /* (non-Javadoc)
   * @see ro.dalvetec.exml.editor.EditorTemplate#getExtension()
   */
  @Override
  public String getExtension(){
    return URLUtil.getExtension(getTemplateFileName());
  }
  /**
   * Get the template name which is the name without extension.
   *
   * @return Template name
   */
  @Override
  public String getName(){
    String result = null;
    // An empty display name is treated like a missing one. The name then falls back to the
    // template file name without its extension.
    if(displayName != null && !displayName.isEmpty()) {
      result = displayName;
    } else {
      result = URLUtil.removeExtension(getTemplateFileName());
    }
    return result;
  }

  /**
   * Detailed information about the template location properties
   *
   * @return Information to display
   */
  @Override
  public String getDescription(){
    String description = getName();
    // For example, source "My source" and name "Sample" give "My source - Sample". With no source,
    // just the name is returned.
    if(sourceInformation != null){
      description = sourceInformation + " - " + description;
    }
    return description;
  }

  /* (non-Javadoc)
   * @see ro.dalvetec.exml.editor.EditorTemplate#getAdditionalInformation()
   */
  @Override
  public String getAdditionalInformation() {
    return sourceInformation;
  }

  /* (non-Javadoc)
   * @see ro.dalvetec.exml.editor.EditorTemplate#isFromFrameworks()
   */
  @Override
  public boolean isFromFrameworks() {
    return isFromFrameworks;
  }

  /**
   * Indicates template is customizable or not.
   */
  @Override
  public boolean isCustomizable(){
    return false;
  }

  /* (non-Javadoc)
   * @see ro.dalvetec.exml.editor.EditorTemplate#getCustomizePageID()
   */
  @Override
  public String getCustomizePageID() {
    return null;
  }
  
  /**
   * Get the small icon path. Null will return if the
   * small icon is not specified.
   * 
   * @return path to small icon
   */
  public String getSmallIconPath(){
    return smallIconPath;
  }
  
  /**
   * Get the big icon path. Null will return if the
   * big icon is not specified.
   * 
   * @return the path to big icon
   */
  public String getBigIconPath(){
    return bigIconPath;
  }

  /* (non-Javadoc)
   * @see ro.dalvetec.exml.editor.EditorTemplate#getCaretPosition()
   */
  @Override
  public int getCaretPosition() {
    // Templates open with the caret at offset 0 unless a subclass overrides this.
    return 0;
  }

  /* (non-Javadoc)
   * @see ro.dalvetec.exml.editor.EditorTemplate#getNotPersistentFieldNames()
   */
  @Override
  public String[] getNotPersistentFieldNames() {
    // These strings must match the field names exactly; renaming longDescriptionProvider without
    // updating this list would make it persistent.
    return new String[]{"longDescriptionProvider"};
  }

  /* (non-Javadoc)
   * @see ro.dalvetec.exml.editor.EditorTemplate#getLongDescription()
   */
  @Override
  public String getLongDescription() {
    // The provider is asked on every call, and null is returned when no provider was set.
    return longDescriptionProvider != null ? longDescriptionProvider.provide() : null;
  }
  
  /**
   * Sets the long description provider.
   * 
   * @param longDescriptionProvider The long description provider to set.
   * @param template The template the provider belongs to. Not used.
   */
  @SuppressWarnings("unused")
  public void setLongDescriptionProvider(final LongDescriptionProvider longDescriptionProvider, final BaseAbstractTemplate template) {
    // The template argument is ignored.
    this.longDescriptionProvider = longDescriptionProvider;
  }
  
  /**
   * @see ro.dalvetec.exml.editor.EditorTemplate#getTypeProperty()
   */
  @Override
  public String getTypeProperty() {
    return typeProperty;
  }

  /**
   * @see ro.dalvetec.exml.editor.EditorTemplate#getFilenamePrefix()
   */
  @Override
  public String getFilenamePrefix() {
    return filenamePrefix;
  }

  /**
   * @see ro.dalvetec.exml.editor.EditorTemplate#getFilenameSuffix()
   */
  @Override
  public String getFilenameSuffix() {
    return filenameSuffix;
  }
  
  /**
   * Constructor.
   *
   * @param sourceInformation The template source information.
   */
  public BaseAbstractTemplate(String sourceInformation) {
    this.sourceInformation = sourceInformation;
  }
  
  /**
   * Clone the template.
   */
  @Override
  public Object clone(){
    Object clone = null;
    try {
      // This is a shallow copy: subclasses copy their mutable fields themselves. When cloning
      // fails, the error is logged and null is returned, so callers must check for null.
      clone = super.clone();
    } catch (CloneNotSupportedException e) {
      logger.error(e, e);
    }
    return clone;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    return getDescription();
  }
}
