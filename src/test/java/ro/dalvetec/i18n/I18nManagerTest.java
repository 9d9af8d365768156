/*
 * Checks the translator from I18nManager with one key the bundle has and one it lacks.
 */
package ro.dalvetec.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The messages come from the English bundle; a missing key shows as itself.
 */
public class I18nManagerTest {
  /**
   * A key of the bundle and a key it lacks.
   */
  @Test
  public void bundleAndMissingKey() {
    Translator t = I18nManager.getTranslator();
    assertEquals("Add reply", t.getString("Add_reply"));
    // The lacking key is returned unchanged, not null and not an exception.
    assertEquals("No_such_key_here", t.getString("No_such_key_here"));
  }
}
