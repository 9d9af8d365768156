package ro.dalvetec.template;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.options.SerializableLinkedHashMap;

/**
 * Holds the information provided by the template properties file.
 */
class TemplateMetadata {

  private static final Logger logger = LoggerFactory.getLogger(TemplateMetadata.class.getName());

  /**
   * Location of the small icon for the template.
   */
  private final String smallIcon;

  /**
   * Location of the big icon for the template.
   */
  private final String bigIcon;

  /**
   * Type of the template.
   */
  private final String type;

  /**
   * Prefix for the names of the files copied from the template.
   */
  private final String filenamePrefix;

  /**
   * Same as filenamePrefix, but a suffix.
   */
  private final String filenameSuffix;

  /**
   * The name of the element/file to be shown in the UI.
   */
  private final String displayName;

  /**
   * Regexp for the files in which to expand the editor variables.
   */
  private final String expandEditorVariablesIncludeFilter;

  /**
   * Regexp for the files in which not to expand the editor variables.
   */
  private final String expandEditorVariablesExcludeFilter;

  /**
   * All the other properties.
   */
  private final SerializableLinkedHashMap<String, String> otherProperties;

  /**
   * Constructor.
   *
   * @param smallIcon                       Small icon location.
   * @param bigIcon                         Big icon location.
   * @param type                            Template type.
   * @param filenamePrefix                  Filename prefix.
   * @param filenameSufix                   Filename suffix.
   * @param displayName                     Display name.
   * @param expandEditorVariablesIncFilter  Regular expression of the file names in which the editor variables should be expanded.
   * @param expandEditorVariablesExclFilter Regular expression of the file names in which the editor variables should NOT be expanded.
   * @param other                           The other properties.
   */
  TemplateMetadata(String smallIcon,
                   String bigIcon,
                   String type,
                   String filenamePrefix,
                   String filenameSufix,
                   String displayName,
                   String expandEditorVariablesIncFilter,
                   String expandEditorVariablesExclFilter,
                   SerializableLinkedHashMap<String, String> other) {
    this.smallIcon = smallIcon;
    this.bigIcon = bigIcon;
    this.type = type;
    this.filenamePrefix = filenamePrefix;
    this.filenameSuffix = filenameSufix;
    this.displayName = displayName;
    this.expandEditorVariablesIncludeFilter = expandEditorVariablesIncFilter;
    this.expandEditorVariablesExcludeFilter = expandEditorVariablesExclFilter;
    // The map is stored as given. getOtherProperties returns this same instance.
    this.otherProperties = other;
  }

  String getSmallIcon() {
    return smallIcon;
  }

  String getBigIcon() {
    return bigIcon;
  }

  String getType() {
    return type;
  }

  String getFilenamePrefix() {
    return filenamePrefix;
  }

  String getFilenameSuffix() {
    return filenameSuffix;
  }

  String getDisplayName() {
    return displayName;
  }

  String getExpandEditorVariablesIncludeFilter() {
    return expandEditorVariablesIncludeFilter;
  }

  String getExpandEditorVariablesExcludeFilter() {
    return expandEditorVariablesExcludeFilter;
  }

  SerializableLinkedHashMap<String, String> getOtherProperties() {
    return otherProperties;
  }

  /**
   * Get the value of the longDescriptionReference property.
   *
   * @return The value of the longDescriptionReference property or null.
   */
  String getLongDescriptionReference() {
    return otherProperties.get("longDescriptionReference");
  }

  boolean matchesTarget(String target) {
    // Without a target property every target matches. With one, the target must appear in its
    // comma list.
    String targetProperty = otherProperties.get("target");
    return targetProperty == null || matchesCommaList(targetProperty, target);
  }

  boolean matchesTags(String tag) {
    // A template with no tags property matches no tag.
    return matchesCommaList(otherProperties.get("tags"), tag);
  }

  /**
   * Get the priority associated with this template.
   *
   * <p>
   *   The priority is the integer value given by the property "priority" declared in
   *   the template's properties file. Negative priorities are accepted.
   * </p>
   *
   * @return The priority of this template. Returns 0 (zero) if no priority is declared.
   */
  int getPriority() {
    String priorityProperty = otherProperties.get("priority");
    if (priorityProperty == null) {
      return 0;
    }

    try {
      // Surrounding spaces are allowed: " 7 " gives 7 and "-3" gives -3. Any other text, such as
      // "high", is logged and treated as 0.
      return Integer.parseInt(priorityProperty.trim());
    } catch (NumberFormatException ignored) {
      logger.warn("Ignoring the template priority \"" + priorityProperty + "\", it is not an integer.");
    }

    return 0;
  }

  /**
   * Checks if the given value, intended as a list of comma separated values, contains the testString.
   *
   * @param commaSepList A comma separated list of values.
   * @param testString   The value to look in the comma separated list.
   * @return true if the value is in the comma separated list.
   */
  static boolean matchesCommaList(String commaSepList, String testString) {
    // Entries are trimmed and compared ignoring case, so the list "SA, web" matches "sa" and
    // "Web". A null list never matches, and a null test string matches no entry.
    return commaSepList != null &&
            Arrays.stream(commaSepList.split(",")).anyMatch(s -> s.trim().equalsIgnoreCase(testString));
  }
}
