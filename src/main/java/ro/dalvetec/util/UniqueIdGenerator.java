package ro.dalvetec.util;

import java.util.UUID;

/**
 * Generates IDs unique across documents and sessions (used for comment threads).
 */
public final class UniqueIdGenerator {

  private UniqueIdGenerator() {
  }

  /**
   * @return A new unique ID that is also a valid XML name.
   */
  public static String generateId() {
    return "id" + UUID.randomUUID().toString().replace("-", "");
  }
}
