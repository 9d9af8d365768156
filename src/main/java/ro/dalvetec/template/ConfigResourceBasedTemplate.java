package ro.dalvetec.template;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.workspace.api.options.ConfigResource;
import ro.dalvetec.options.InvalidPersistentObjException;
import ro.dalvetec.options.SerializableLinkedHashMap;

/**
 * Represents a template which is exposed to the users from a configuration descriptor.
 */
@SkipObfuscate(classes=SkipLevel.PRIVATE, fields=SkipLevel.PRIVATE, methods=SkipLevel.PRIVATE)
public class ConfigResourceBasedTemplate extends BaseAbstractTemplate{
  
  private String templateURL;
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
  public ConfigResourceBasedTemplate() {
    // Every field stays null here, so checkValid() rejects the object until sourceInformation and
    // templateURL are filled in.
    this(null, null, null, null);
  }
  
  /**
   * Constructor.
   * 
   * @param sourceInformation The description of this Template.
   * @param basePath The base path used to build the template URL.
   * @param templateResource The template descriptor.
   * @param propertiesResource The optional resource locations.
   */
  public ConfigResourceBasedTemplate(String sourceInformation,
                                     String basePath, 
                                     ConfigResource templateResource,
                                     ConfigResource propertiesResource) {
    super(sourceInformation);
    
    // When a properties resource is given, setMainProperties below replaces this with the
    // "displayName" property, which is null when that key is absent.
    if(templateResource != null) {
      // This is the display name of the template.
      this.displayName = templateResource.getName();
    }
    
    if(propertiesResource != null) {
      Properties props = new Properties();
      // A read failure is only logged at debug level. The template is still built from whatever
      // was loaded, possibly nothing, so the main properties may all be null.
      try(InputStream inputStream = propertiesResource.openStream()) {
        props.load(inputStream);
      } catch (IOException e) {
        if(logger.isDebugEnabled()) {
          logger.debug("Could not read properties resource: " + propertiesResource.getName(), e);
        }
      }
      // This must run before the copy loop: it removes the known keys, so otherProps keeps only
      // the unknown ones.
      setTemplateProperties(this, props);
      for (String propName : props.stringPropertyNames()) {
        otherProps.put(propName, props.getProperty(propName));
      }
    }
    
    if(templateResource != null) {
      // For example, basePath "templates" and resource name "a.xml" give
      // "oxy-config-resource:/templates/a.xml".
      this.templateURL = "oxy-config-resource:/" + basePath + "/" + templateResource.getName();
    }
    
    
  }

  private static void setTemplateProperties(ConfigResourceBasedTemplate template, Properties props) {
    template.setMainProperties(
        getAndRemove(props, BaseAbstractTemplate.SMALL_ICON), 
        getAndRemove(props, BaseAbstractTemplate.BIG_ICON), 
        getAndRemove(props, BaseAbstractTemplate.TYPE), 
        getAndRemove(props, BaseAbstractTemplate.FILENAME_PREFIX), 
        getAndRemove(props, BaseAbstractTemplate.FILENAME_SUFFIX),
        getAndRemove(props, BaseAbstractTemplate.DISPLAY_NAME));
  }

  private static String getAndRemove(Properties props, String key) {
    String val = props.getProperty(key);
    // Removing the key keeps it out of otherProps.
    props.remove(key);
    return val;
  }
  
  /**
   * 
   * @return The source of this template.
   */
  @Override
  public String getSource() {
    return templateURL;
  }
  
  /**
   * @see ro.dalvetec.exml.editor.EditorTemplate#getTemplateType()
   */
  @Override
  public int getTemplateType() {
    return 2;
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Exact class comparison means a subclass instance is never equal to this class.
    if (getClass() != obj.getClass())
      return false;
    if (!super.equals(obj))
      return false;
    ConfigResourceBasedTemplate other = (ConfigResourceBasedTemplate) obj;
    return Objects.equals(templateURL, other.templateURL)
        && Objects.equals(otherProps, other.otherProps);
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), templateURL, otherProps);
  }


  /**
   * @see java.lang.Object#clone()
   */
  @Override
  public Object clone() {
    ConfigResourceBasedTemplate clone = (ConfigResourceBasedTemplate)super.clone();;
    if(clone == null) {
      return null;
    }
    if (otherProps != null) {
      // A fresh map is built so that edits to the clone's other properties do not reach the
      // original.
      clone.otherProps = new SerializableLinkedHashMap<String, String>(); 
      clone.otherProps.putAll(otherProps);
    }
    if (templateURL != null) {
      clone.templateURL = templateURL;
    }
    return clone;
  }

  /**
   * Set all other (unknown) properties
   *
   * @param properties All other properties.
   */
  public void setOtherProperties(SerializableLinkedHashMap<String, String> properties){
    // The map is stored as given, not copied, so later changes by the caller show through. Null is
    // accepted.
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
   * The file name from the file path. 
   *
   * @return The file name of the template.
   */
  @Override
  public String getTemplateFileName() {
    String fileName = null;
    if(templateURL != null) {
      // Null when no template resource was given.
      fileName = URLUtil.extractFileName(templateURL);
    }
    return fileName;
  }
  
  @Override
  public void checkValid() throws InvalidPersistentObjException {
    // Both the source information and the URL are required.
    if(sourceInformation == null || templateURL == null) {
      throw new InvalidPersistentObjException("Invalid editor template. Location " + templateURL + " info " + sourceInformation);
    }
  }
  
  /**
   * @see ro.dalvetec.template.BaseAbstractTemplate#isFromFrameworks()
   */
  @Override
  public boolean isFromFrameworks() {
    // Always false, whatever the inherited isFromFrameworks field holds.
    return false;
  }
}
