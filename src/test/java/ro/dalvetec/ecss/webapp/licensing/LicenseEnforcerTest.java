/*
 * Tests the concurrent-user license enforcer. A key string that does not validate is refused at
 * construction. An enforcer built from a ready license result gives out at most its user count of
 * leases. Leases are acquired by user name, released normally or forcibly, and freed once they
 * lapse. The FeatureSettings singleton is shared by every test in the JVM, so the tests clear its
 * license in finally.
 */
package ro.dalvetec.ecss.webapp.licensing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import ro.dalvetec.license.FeatureSettings;
import ro.dalvetec.license.errors.LicenseException;
import ro.dalvetec.license.manager.ResultHolder;

/**
 * Concurrent-user license enforcement.
 */
public class LicenseEnforcerTest {

  /**
   * A license result for two users, as the key engine would give it for a valid key.
   */
  static ResultHolder twoUsers() {
    // The 2 is the user limit checked in testMaxUsersAndExpiredLeases; the feature set is empty.
    return new ResultHolder("key", "Named User", "Web Author", new Date(), Collections.emptySet(), 2, null);
  }

  /**
   * No key passes the check: the enforcer is never built and no license is applied.
   */
  @Test
  public void testNoKeyNothingPasses() {
    // The key is validated inside the constructor, so a malformed or null key never yields an
    // enforcer.
    assertThrows(IllegalArgumentException.class, () -> new LicenseEnforcer("AAAA-BBBB-CCCC", 1000));
    assertThrows(IllegalArgumentException.class, () -> new LicenseEnforcer(null, 1000));
    // A refused key applies no license.
    assertNull(FeatureSettings.getInstance().getLicenseInfo());
  }

  /**
   * Behind the check: the number of users is limited, and lapsed leases free their places.
   */
  @Test
  public void testMaxUsersAndExpiredLeases() throws Exception {
    // Provides the resource bundle from which the limit-reached message text is read.
    WorkspaceForTests.install();
    try {
      LicenseEnforcer enforcer = new LicenseEnforcer(twoUsers()) {
        @Override
        protected long getLeaseDuration() {
          // A zero duration makes every lease lapse as soon as the clock moves past its
          // acquisition.
          return 0;
        }
      };
      enforcer.acquireLicense("a");
      enforcer.acquireLicense("b");
      LicenseException e = assertThrows(LicenseException.class, () -> enforcer.acquireLicense("c"));
      assertEquals("The maximum number of licenses has been reached (2).", e.getMessage());

      // The pause lets the clock advance, so both leases count as expired.
      Thread.sleep(5);
      List<String> expired = enforcer.removeExpiredLeases();
      // Sorted because the order of the returned user ids is not fixed.
      Collections.sort(expired);
      assertEquals(Arrays.asList("a", "b"), expired);
      // Succeeds because removing the expired leases freed both places.
      enforcer.acquireLicense("c");
    } finally {
      FeatureSettings.getInstance().applyLicense(null);
    }
  }

  /**
   * A live lease is kept unless the release is forced.
   */
  @Test
  public void testReleaseKeepsLiveLease() throws Exception {
    try {
      LicenseEnforcer enforcer = new LicenseEnforcer(twoUsers());
      enforcer.acquireLicense("a");
      // A non-forced release keeps a live lease, so the next check still passes.
      enforcer.releaseLicense("a", false);
      enforcer.checkLicenseAvailable("a");
      enforcer.releaseLicense("a", true);
      assertThrows(IllegalStateException.class, () -> enforcer.checkLicenseAvailable("a"));
      // The forced release removed the lease outright, so nothing is left to expire.
      assertTrue(enforcer.removeExpiredLeases().isEmpty());
    } finally {
      FeatureSettings.getInstance().applyLicense(null);
    }
  }
}
