/*
 * Checks that LicenseValidator refuses keys. An empty key fails with a message starting with the
 * invalid-format text. A malformed key fails with a validation exception. Neither leaves a license
 * applied to FeatureSettings.
 */
package ro.dalvetec.ecss.webapp.licensing;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import ro.dalvetec.license.FeatureSettings;
import ro.dalvetec.license.errors.LicenseException;
import ro.dalvetec.license.manager.LicenseValidationException;

/**
 * License key validation for the enforcer.
 */
public class LicenseValidatorTest {

  /**
   * A missing key is reported as a format problem, any other key is refused, and nothing is applied.
   */
  @Test
  public void testKeysRefused() {
    // The format message is read from the workspace resource bundle, so the workspace must be
    // installed first.
    WorkspaceForTests.install();
    LicenseException format = assertThrows(LicenseException.class, () -> new LicenseValidator().validateLicense(""));
    assertTrue(format.getMessage().startsWith("Invalid license format.\n"), format.getMessage());
    // This key has a readable shape but is still refused, with a different exception type from the
    // empty key.
    assertThrows(LicenseValidationException.class, () -> new LicenseValidator().validateLicense("AAAA-BBBB"));
    assertNull(FeatureSettings.getInstance().getLicenseInfo());
  }
}
