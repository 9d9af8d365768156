/*
 * Tests the rooms used for concurrent editing. Without a room factory plugin the manager is
 * disabled and refuses lookups. A license that lacks the feature stops room creation. With the
 * in-memory Factory below loaded as a plugin, a room is created, recorded in the editing context
 * and announced to listeners. Plugin discovery goes through PluginManager's static state, which
 * the plugin test points at a temporary folder and resets in finally.
 */
package ro.dalvetec.ecss.extensions.api.webapp.ce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.access.AuthorEditorAccess;
import ro.dalvetec.ecss.extensions.api.access.EditingSessionContext;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.exml.editor.xmleditor.DocumentTypeProvider;
import ro.dalvetec.exml.plugin.PluginManager;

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
    // A new manager, with no room factory plugin available.
    RoomsManager rooms = new RoomsManager();
    assertFalse(rooms.isEnabled());
    // A null room id gives an empty Optional rather than an error.
    assertFalse(rooms.getRoom(null).isPresent());
    // A real id, by contrast, fails with a message naming the missing plugin.
    RuntimeException e = assertThrows(RuntimeException.class, () -> rooms.getRoom("r1"));
    assertEquals("The Web Author Concurrent Editing Plugin is not available.", e.getMessage());
  }

  /**
   * A license without concurrent editing stops room creation before anything else.
   */
  @Test
  public void testLicenseGate() {
    // The license lists only a different feature, so it does not cover concurrent editing.
    FeatureSettings.getInstance().applyLicense(
        new ResultHolder("key", "Named User", "Web Author", new Date(), Collections.singleton("Git"), 1, null));
    try {
      // A null model is enough, because the license check fails before the model is used.
      PluginLicensingException e = assertThrows(PluginLicensingException.class,
          () -> RoomsManager.INSTANCE.createRoomFromDocument(null));
      assertEquals("Your current license key does not cover the concurrent editing functionality.", e.getMessage());
    } finally {
      // Removes the license so later tests do not inherit it.
      FeatureSettings.getInstance().applyLicense(null);
    }
  }

  /**
   * With a room factory plugin, a room is created for the document and announced.
   */
  @Test
  public void testCreateRoom(@TempDir Path dir) throws Exception {
    Path plugin = Files.createDirectories(dir.resolve("ce"));
    // The descriptor declares a RoomFactory extension backed by this test's Factory class.
    Files.write(plugin.resolve("plugin.xml"), ("<plugin id=\"ce\" name=\"CE\" version=\"1.0\">"
        + "<extension type=\"RoomFactory\" class=\"" + Factory.class.getName() + "\"/></plugin>")
        .getBytes(StandardCharsets.UTF_8));
    // Clearing the instance makes plugins load again from the new folder.
    PluginManager.instance = null;
    PluginManager.setPluginsDir(dir.toString());
    try {
      // A real context, so the attributes the manager sets can be read back.
      EditingSessionContext context = new EditingSessionContext();
      AuthorEditorAccess editor = (AuthorEditorAccess) Proxy.newProxyInstance(getClass().getClassLoader(),
          new Class<?>[] {AuthorEditorAccess.class}, (p, m, a) -> "getEditingContext".equals(m.getName()) ? context : null);
      AuthorAccess access = (AuthorAccess) Proxy.newProxyInstance(getClass().getClassLoader(),
          new Class<?>[] {AuthorAccess.class}, (p, m, a) -> "getEditorAccess".equals(m.getName()) ? editor : null);
      AuthorDocumentModel model = new AuthorDocumentModel() {
        @Override
        public AuthorAccess getAuthorAccess() {
          return access;
        }

        @Override
        public DocumentTypeProvider getDocTypeProvider() {
          return null;
        }
      };
      // Created after the plugin folder is set, so it finds Factory.
      RoomsManager rooms = new RoomsManager();
      List<String> created = new ArrayList<>();
      // The listener adds each new room id to the list.
      rooms.addRoomCreatedListener(created::add);

      assertTrue(rooms.isEnabled());
      // The first room of an empty factory gets the id room-1 (size 0 + 1).
      assertEquals("room-1", rooms.createRoomFromDocument(model));
      assertEquals("room-1", context.getAttribute("room-id"));
      // The context also marks this session as the room's creator.
      assertEquals(Boolean.TRUE, context.getAttribute("room's-creator"));
      assertEquals(Collections.singletonList("room-1"), created);
      // The lookup goes through the factory, which returns the stored room.
      assertEquals("room-1", rooms.getRoom("room-1").get().getId());
    } finally {
      // Resets the plugin statics so later tests use the default plugin setup.
      PluginManager.instance = null;
      PluginManager.setPluginsDir(null);
    }
  }

  /**
   * A room factory that keeps its rooms in memory.
   */
  public static class Factory implements RoomFactory {
    /**
     * Rooms by id, kept per Factory instance.
     */
    private final Map<String, Room> rooms = new HashMap<>();

    @Override
    public String createRoom(AuthorDocumentModel documentModel, SaveStrategy saveStrategy) {
      // Ids count up from the room count: an empty map gives room-1, then room-2; rooms are never
      // removed, so ids stay unique.
      String id = "room-" + (rooms.size() + 1);
      // The stored room is a lambda whose one method gives back the id.
      rooms.put(id, () -> id);
      return id;
    }

    @Override
    public Room getRoom(String roomId) {
      return rooms.get(roomId);
    }

    @Override
    public Room getRoomTryCreateProxy(String roomId) {
      // The same lookup as getRoom; no proxy is ever made.
      return rooms.get(roomId);
    }

    @Override
    public void addCommonEditingContextAttribute(String attributeName) {
      // Shared attributes are not tracked here.
    }
  }
}
