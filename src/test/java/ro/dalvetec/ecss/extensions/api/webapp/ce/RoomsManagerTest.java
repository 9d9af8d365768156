package ro.dalvetec.ecss.extensions.api.webapp.ce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.Test;

import ro.dalvetec.exml.plugin.PluginLicensingException;
import ro.dalvetec.license.FeatureSettings;
import ro.dalvetec.license.manager.ResultHolder;

/**
 * Concurrent-editing rooms.
 */
public class RoomsManagerTest {

  /**
   * Without the concurrent editing plugin there are no rooms.
   */
  @Test
  public void testNoRoomFactory() {
    RoomsManager rooms = new RoomsManager();
    assertFalse(rooms.isEnabled());
    assertFalse(rooms.getRoom(null).isPresent());
    RuntimeException e = assertThrows(RuntimeException.class, () -> rooms.getRoom("r1"));
    assertEquals("The Web Author Concurrent Editing Plugin is not available.", e.getMessage());
  }

  /**
   * A license without concurrent editing stops room creation before anything else.
   */
  @Test
  public void testLicenseGate() {
    FeatureSettings.getInstance().applyLicense(
        new ResultHolder("key", "Named User", "Web Author", new Date(), Collections.singleton("Git"), 1, null));
    try {
      PluginLicensingException e = assertThrows(PluginLicensingException.class,
          () -> RoomsManager.INSTANCE.createRoomFromDocument(null));
      assertEquals("Your current license key does not cover the concurrent editing functionality.", e.getMessage());
    } finally {
      FeatureSettings.getInstance().applyLicense(null);
    }
  }
}
