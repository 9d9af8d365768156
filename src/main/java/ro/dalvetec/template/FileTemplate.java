package ro.dalvetec.template;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.exml.editor.xmleditor.transform.CancelledException;
import ro.dalvetec.options.InvalidPersistentObjException;
import ro.dalvetec.options.SerializableLinkedHashMap;
import ro.dalvetec.xml.encoding.EncodingDetector;

/**
 * Represents an file editor template.
 */
@SkipObfuscate(
    classes=SkipLevel.PRIVATE,
    fields=SkipLevel.PRIVATE,
    methods=SkipLevel.PRIVATE)
public class FileTemplate extends AbstractTemplate implements EditorTemplateWithContent{

  private SerializableLinkedHashMap<String, String> otherProps = new SerializableLinkedHashMap<String, String>();

  /**
   * The tag property.
   * @deprecated Exists for compatibility with previous versions. No new properties will be saved with this type.
   */
  @Deprecated  
  public static final String OTHER_PROP_TAGS = "tags";

  /**
   * Constructor needed by serialization. 
   */
  public FileTemplate() {
    // With a null file and null info, checkValid() rejects the object until deserialization fills
    // them in.
    this(null, null, false);
  }

  /**
   * Constructor.
   *
   * @param templateFile The file representing the template
   * @param info Location information
   * @param isFromFrameworks <code>true</code> if the template is from framework.
   * @param smallIcon Small icon path.
   * @param bigIcon Big icon path.
   * @param type Template type.
   * @param prefix Filename prefix.
   * @param suffix Filename suffix.
   * @param name Template display name.
   * @deprecated will use {@link #FileTemplate(File, String, boolean)} instead
   */
  @Deprecated
  public FileTemplate(File templateFile, String info, boolean isFromFrameworks, String smallIcon, String bigIcon,
      String type, String prefix, String suffix, String name){
    super(templateFile, info, isFromFrameworks, smallIcon, bigIcon, type, prefix, suffix, name);
  }
  
  /**
   * Constructor.
   *
   * @param templateFile The file representing the template
   * @param info Location information
   * @param isFromFrameworks <code>true</code> if the template is from framework.
   */
  public FileTemplate(File templateFile, String info, boolean isFromFrameworks){
    super(templateFile, info, isFromFrameworks);
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    // Equality needs the superclass to agree, the exact classes to match, and the other properties
    // to match, with null equal only to null.
    if (this == obj)
      return true;
    if (!super.equals(obj))
      return false;
    if (getClass() != obj.getClass())
      return false;
    FileTemplate other = (FileTemplate) obj;
    if (otherProps == null) {
      if (other.otherProps != null)
        return false;
    } else if (!otherProps.equals(other.otherProps))
      return false;
    return super.equals(other);
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + super.hashCode();
    // For example, super hash 1 and map hash 2 give 31 * (31 + 1) + 2 = 994.
    result = prime * result + otherProps.hashCode();
    return result;
  }

  /**
   * @see java.lang.Object#clone()
   */
  @Override
  public Object clone() {
    FileTemplate clone = (FileTemplate) super.clone();;
    if(clone == null) {
      return null;
    }
    if (otherProps != null) {
      // A fresh map is built so that edits to the clone's other properties do not reach the
      // original.
      clone.otherProps = new SerializableLinkedHashMap<String, String>(); 
      clone.otherProps.putAll(otherProps);
    }
    return clone;
  }

  /**
   * Set all other (unknown) properties
   *
   * @param properties All other properties.
   */
  public void setOtherProperties(SerializableLinkedHashMap<String, String> properties){
    // The map is stored as given, not copied. hashCode() reads it without a null check.
    this.otherProps = properties;
  }

  /**
   * Get other properties
   *
   * @return A map with other properties
   */
  public Map<String, String> getOtherProps(){
    return otherProps;
  }
  
  /**
   * @see ro.dalvetec.template.EditorTemplateWithContent#getContentInfo(java.lang.String)
   */
  @Override
  public TemplateContentInfo getContentInfo(String encodingToUse) throws IOException, CancelledException {
    // Defaults: performConfirms and checkPice are both true.
    return getContentInfo(encodingToUse, true);
  }
  
  @Override
  public TemplateContentInfo getContentInfo(String encodigToUse, boolean checkPice) throws IOException, CancelledException {
    // performConfirms is always true on this path.
    return getContentInfo(encodigToUse, true, checkPice);
  }
  
  @Override
  public TemplateContentInfo getContentInfo(String encodigToUse, boolean performConfirms, boolean checkPice) throws IOException, CancelledException {
    // The reader's encoding is detected from the template file. encodigToUse is handed to the
    // parser separately.
    Reader contentReader = EncodingDetector.getInstance().createReader(templateLocation);
    TemplateContentInfo templateContentInfo = TemplateTextUtil.parseTemplateContent(contentReader, encodigToUse,
        performConfirms, checkPice);
     return templateContentInfo;
  }

  @Override
  public String getTemplateFileName() {
    String fileName = null;
    if(templateLocation != null) {
      // Only the last path segment is returned, not the directory.
      fileName = templateLocation.getName();
    }
    return fileName;
  }
  /**
   * @see ro.dalvetec.exml.editor.EditorTemplate#getTemplateType()
   */
  @Override
  public int getTemplateType() {
    return 2;
  }

  @Override
  public void checkValid() throws InvalidPersistentObjException {
    // Both the source information and the template file are required.
    if(sourceInformation == null || templateLocation == null) {
      throw new InvalidPersistentObjException("Invalid editor template. Location " + templateLocation + " info " + sourceInformation);
    }
  }

  /**
   * Returns the file representing the template.
   * 
   * @return The file representing the template.
   */
  public File getTemplateLocation() {
    return templateLocation;
  }
}
