/*
 * Reads the translation property files a framework ships on its own class path and layers them
 * from general to specific. Each more specific file overrides the keys of the files before it.
 */
package ro.dalvetec.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;

/**
 * Loads the translated messages of a framework from its class path.
 */
public final class FrameworkTranslationLoader {

  /**
   * The base name of the message files: translation.properties, translation_fr.properties...
   */
  private static final String BUNDLE_NAME = "translation";

  private FrameworkTranslationLoader() {
  }

  /**
   * Loads the messages of a locale, over those of its language and the default ones: for
   * "fr_CA", translation.properties, then translation_fr.properties, then translation_fr_CA.properties.
   *
   * @param localeTag The locale, like "fr_CA", empty for the default messages.
   * @param classpath The class path of the framework, may be <code>null</code>.
   *
   * @return The messages, empty if the class path has none.
   */
  public static Properties loadBundleProperties(String localeTag, URL[] classpath) {
    Properties properties = new Properties();
    if (classpath != null && classpath.length > 0) {
      // The null parent limits the lookup to the given class path plus the bootstrap loader, so
      // translation files of the application itself are not picked up. The loader is closed when
      // the loading ends.
      try (URLClassLoader loader = new URLClassLoader(classpath, null)) {
        load(loader, BUNDLE_NAME + ".properties", properties);
        if (localeTag != null && !localeTag.isEmpty()) {
          // Properties.load replaces existing keys, which is what gives each later, more specific
          // file priority.
          String[] parts = localeTag.split("_");
          String suffix = "";
          for (String part : parts) {
            suffix += "_" + part;
            load(loader, BUNDLE_NAME + suffix + ".properties", properties);
          }
        }
      } catch (IOException e) {
        // The messages found so far are kept.
      }
    }
    return properties;
  }

  /**
   * Adds the messages of one file, when the class path has it.
   */
  private static void load(ClassLoader loader, String name, Properties properties) throws IOException {
    try (InputStream in = loader.getResourceAsStream(name)) {
      if (in != null) {
        properties.load(in);
      }
    }
  }
}
