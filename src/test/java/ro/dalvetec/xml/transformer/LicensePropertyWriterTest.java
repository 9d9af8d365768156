/*
 * First checks that FeatureSettings holds no license, since the test depends on that. It then
 * checks that putLicenseEntries leaves the map unchanged and that isLicenseAvailable(false) is
 * false.
 */
package ro.dalvetec.xml.transformer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import ro.dalvetec.license.FeatureSettings;

/**
 * With no license, the transformation properties get no license entries and no Saxon license is
 * offered.
 */
public class LicensePropertyWriterTest {

  @Test
  public void testNoLicenseNoEntries() {
    assertNull(FeatureSettings.getInstance().getLicenseInfo());
    Map<String, String> properties = new HashMap<>();
    // The existing entry shows that the map is left as it was, not cleared.
    properties.put("a", "b");
    LicensePropertyWriter.putLicenseEntries(properties);
    assertEquals(Map.of("a", "b"), properties);
    assertFalse(LicenseProvider.isLicenseAvailable(false));
  }
}
