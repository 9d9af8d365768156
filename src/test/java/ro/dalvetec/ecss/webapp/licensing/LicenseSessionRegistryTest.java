/*
 * Tests the registry that ties editing sessions to licenses through the UserLicenseTracker
 * singleton. The tracker holds the license manager and the current user. sessionCreated takes a
 * place for a user and sessionDestroyed gives it back. sessionActivated reports problems for the
 * current user through the supplied message consumer. The current user is cleared in finally so
 * later tests start without one.
 */
package ro.dalvetec.ecss.webapp.licensing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.ecss.extensions.api.webapp.WebappMessage;
import ro.dalvetec.exml.editor.xmleditor.DocumentTypeProvider;
import ro.dalvetec.license.FeatureSettings;

/**
 * The license session registry.
 */
public class LicenseSessionRegistryTest {

  /**
   * With no license, no session gets one; an unlicensed user is told the license expired.
   */
  @Test
  public void testNoLicense() {
    WorkspaceForTests.install();
    // With no manager there is nothing to acquire from, so creating a session throws
    // IllegalStateException.
    UserLicenseTracker.getInstance().setLicenseManager(null);
    LicenseSessionRegistry registry = new LicenseSessionRegistry();
    assertThrows(IllegalStateException.class, () -> registry.sessionCreated(null, "u"));

    List<WebappMessage> shown = new ArrayList<WebappMessage>();
    // The registry reads the user from the tracker, so it is set before activation and cleared
    // afterwards.
    UserLicenseTracker.getInstance().setCurrentUser("u");
    try {
      registry.sessionActivated(shown::add);
    } finally {
      UserLicenseTracker.getInstance().setCurrentUser(null);
    }
    assertEquals(1, shown.size());
    // The title text comes from the bundle provided by WorkspaceForTests.
    assertEquals("Licensing problem", shown.get(0).getTitle());
    assertEquals(2, shown.get(0).getType());
  }

  /**
   * Behind the check: the user keeps the license until the last session ends.
   */
  @Test
  public void testLicenseHeldUntilLastSession() throws Exception {
    WorkspaceForTests.install();
    LicenseEnforcer enforcer = new LicenseEnforcer(LicenseEnforcerTest.twoUsers());
    UserLicenseTracker.getInstance().setLicenseManager(enforcer);
    try {
      LicenseSessionRegistry registry = new LicenseSessionRegistry();
      AuthorDocumentModel m1 = new Model();
      AuthorDocumentModel m2 = new Model();
      registry.sessionCreated(m1, "u");
      registry.sessionCreated(m2, "u");
      UserLicenseTracker.getInstance().setCurrentUser("u");
      List<WebappMessage> shown = new ArrayList<WebappMessage>();
      registry.sessionActivated(shown::add);
      // The user holds a license, so activation shows nothing.
      assertEquals(0, shown.size());
      // Both sessions of the same user are tracked separately.
      assertEquals(2, registry.getActiveSessions().size());

      registry.sessionDestroyed(m1, "u");
      // The user still has the license after the first session ends, because another session is
      // still open.
      enforcer.checkLicenseAvailable("u");
      registry.sessionDestroyed(m2, "u");
      // Ending the last session releases the lease, so the check now fails.
      assertThrows(IllegalStateException.class, () -> enforcer.checkLicenseAvailable("u"));
      registry.sessionActivated(shown::add);
      // The user has no license now, so activation adds exactly one message to the list that was
      // still empty.
      assertEquals(1, shown.size());
    } finally {
      UserLicenseTracker.getInstance().setCurrentUser(null);
      UserLicenseTracker.getInstance().setLicenseManager(null);
      FeatureSettings.getInstance().applyLicense(null);
    }
  }

  /**
   * An editing session's document, with no editor behind it.
   */
  private static class Model extends AuthorDocumentModel {
    @Override
    public AuthorAccess getAuthorAccess() {
      return null;
    }

    @Override
    public DocumentTypeProvider getDocTypeProvider() {
      return null;
    }
  }
}
