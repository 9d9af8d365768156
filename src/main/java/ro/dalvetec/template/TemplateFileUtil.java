package ro.dalvetec.template;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.exml.ComponentsValidator;
import ro.dalvetec.exml.ComponentsValidatorExt;
import ro.dalvetec.exml.ComponentsValidatorProvider;
import ro.dalvetec.exml.editor.EditorFileTypes;
import ro.dalvetec.exml.editor.EditorTemplate;

/**
 * Utility methods for creating templates.
 */
public class TemplateFileUtil {

  /**
   * Logger.
   */
  private static final Logger logger = LoggerFactory.getLogger(TemplateFileUtil.class);

  /**
   * Asks the validator whether the template should be included.
   *
   * @param template The template.
   * @param flags    The flags selecting the template types.
   * @return True if the template should be included.
   */
  public static boolean isValidTemplate(EditorTemplate template, int flags) {
    boolean accept = false;
    // A null template is rejected. When flag 0x20 is set, only templates with no type property or
    // with type "dita" reach the validator.
    if (template != null && (((flags & BuiltInTemplateManager.SHOW_ONLY_DITA_TEMPLATES) == 0) ||
        (template.getTypeProperty() == null || "dita".equals(template.getTypeProperty())))) {
      ComponentsValidator validator = ComponentsValidatorProvider.getValidator();
      // The extended validator also receives the file type derived from the template's extension.
      if (validator instanceof ComponentsValidatorExt) {
        if (((ComponentsValidatorExt) validator)
            .validateNewEditorTemplate(template, EditorFileTypes.getFileType(null, template.getExtension()))) {
          accept = true;
        }
      } else if (validator.validateNewEditorTemplate(template)) {
        accept = true;
      }
    }
    return accept;
  }

  /**
   * @param fileName The filename to test.
   * @return <code>true</code> if the file name ends with one of the extensions: .gif, .png, .properties.
   */
  public static boolean isImageOrPropertiesFile(String fileName) {
    // Matching is case-sensitive, so "icon.PNG" is not treated as an image.
    return fileName.endsWith(".gif") || fileName.endsWith(".png") || fileName.endsWith(".properties");
  }

  /**
   * Read from the properties the value of the specified property and remove the property.
   *
   * @param properties The properties file.
   * @param property   The requested property.
   * @return The found value or null.
   */
  public static String readAndRemoveProperty(Properties properties, String property) {
    // A missing property gives null, and the property is removed either way.
    String value = properties.getProperty(property);
    properties.remove(property);
    return value;
  }
}
