/*
 * Keeps one process-wide map from document type ID to completion configuration, reached through
 * getInstance; storing a null configuration removes the entry instead.
 */
package ro.dalvetec.contentcompletion.xml.extensibility.elements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The content completion configurations of the document types, by document type ID.
 */
public final class CCConfigurationCache {

  private static final CCConfigurationCache INSTANCE = new CCConfigurationCache();

  private final Map<String, CCConfiguration> configurations = new ConcurrentHashMap<>();

  private CCConfigurationCache() {
  }

  /**
   * @return The cache.
   */
  public static CCConfigurationCache getInstance() {
    return INSTANCE;
  }

  /**
   * @param documentTypeId A document type ID.
   * @return Its configuration, or null when it has none.
   */
  public CCConfiguration getConfiguration(String documentTypeId) {
    // ConcurrentHashMap takes no null keys, hence the check: a null ID reads as having no
    // configuration.
    return documentTypeId != null ? configurations.get(documentTypeId) : null;
  }

  /**
   * @param documentTypeId A document type ID.
   * @param configuration Its configuration, null to drop it.
   */
  public void setConfiguration(String documentTypeId, CCConfiguration configuration) {
    // The map cannot store null values, so null means removal. The ID must not be null on either
    // branch.
    if (configuration == null) {
      configurations.remove(documentTypeId);
    } else {
      configurations.put(documentTypeId, configuration);
    }
  }
}
