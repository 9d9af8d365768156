/*
 * Checks that after verifyLicense runs without the JIDE licence manager, isLicensed reports false.
 */
package ro.dalvetec.ui.application;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/**
 * Without the JIDE licence manager no licence is registered.
 */
public class JideLicenseVerifierTest {

  @Test
  public void noLicenceIsRegistered() {
    JideLicenseVerifier.verifyLicense();
    assertFalse(JideLicenseVerifier.isLicensed());
  }
}
