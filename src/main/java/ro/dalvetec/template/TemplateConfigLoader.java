package ro.dalvetec.template;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.options.SerializableLinkedHashMap;

/**
 * Loads the template properties from a file. Parses the properties and splits them
 * into those recognized and those that are other and need to be preserved.
 */
class TemplateConfigLoader {
  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(TemplateConfigLoader.class.getName());

  /**
   * Loaded once by the constructor. buildDescriptor removes the recognized keys from it, so a
   * second call finds them missing and returns null for them.
   */
  private final Properties properties;

  /**
   * Constructor.
   *
   * @param propertiesFile The file containing the properties.
   */
  TemplateConfigLoader(File propertiesFile) {
    properties = loadPropertiesFromFile(propertiesFile);
  }

  /**
   * Create a loader able to read the properties from a URL.
   *
   * @param location The location from where to read the properties.
   */
  TemplateConfigLoader(URL location) {
    properties = loadPropertiesFromUrl(location);
  }

  /**
   * Build a descriptor containing all the template properties.
   *
   * @return The template properties.
   */
  TemplateMetadata buildDescriptor() {
    // Each recognized key is taken out before the copy below, so only what remains ends up in the
    // other properties.
    String smallIcon = takeProperty("smallIcon");
    String bigIcon = takeProperty("bigIcon");
    String type = takeProperty("type");
    String filenamePrefix = takeProperty("filenamePrefix");
    String filenameSufix = takeProperty("filenameSuffix");
    String displayName = takeProperty("displayName");
    String includeFilter = takeProperty("expandEditorVariablesIncludeFilter");
    String excludeFilter = takeProperty("expandEditorVariablesExcludeFilter");

    SerializableLinkedHashMap<String, String> otherConfig = new SerializableLinkedHashMap<>();
    for (Map.Entry<Object, Object> entry : properties.entrySet()) {
      // Properties.load stores only String keys and values, so these casts hold for loaded
      // content.
      otherConfig.put((String) entry.getKey(), (String) entry.getValue());
    }

    return new TemplateMetadata(smallIcon,
            bigIcon,
            type,
            filenamePrefix,
            filenameSufix,
            displayName,
            includeFilter,
            excludeFilter,
            otherConfig);
  }

  /**
   * Retrieve a property from the properties object and remove it
   * so that it is not included in the other properties.
   *
   * @param propertyName The name of the property to read.
   * @return The read value.
   */
  private String takeProperty(String propertyName) {
    String value = properties.getProperty(propertyName);
    properties.remove(propertyName);
    return value;
  }

  /**
   * Read the properties from the file.
   *
   * @param propertiesFile The file containing the properties.
   * @return The read properties.
   */
  private static Properties loadPropertiesFromFile(File propertiesFile) {
    Properties properties = new Properties();

    // A missing file or a directory leaves the properties empty. Every recognized value is then
    // null and there are no other properties.
    if (propertiesFile.isFile()) {
      try (FileInputStream in = new FileInputStream(propertiesFile)) {
        // Load the desc from the files.
        properties.load(in);
      } catch (IOException e) {
        // A read error is only logged at debug level. The properties may keep the entries read
        // before the error.
        logger.debug(String.valueOf(e), e);
      }
    }

    return properties;
  }

  /**
   * Read the properties from an URL.
   *
   * @param location The location from where to read the properties.
   * @return The read properties.
   */
  private static Properties loadPropertiesFromUrl(URL location) {
    Properties properties = new Properties();

    // A null location gives empty properties, the same as a missing file.
    if (location == null) {
      return properties;
    }

    try (InputStream in = location.openStream()) {
      // Load the description from the files.
      properties.load(in);
    } catch (IOException e1) {
      if (logger.isDebugEnabled()) {
        logger.debug(String.valueOf(e1), e1);
      }
    }

    return properties;
  }
}
