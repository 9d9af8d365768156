package ro.dalvetec.ecss.extensions.api.webapp.ce;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.exml.plugin.PluginExtension;

/**
 * Creates and finds concurrent-editing rooms; contributed by a plugin as a "RoomFactory"
 * extension.
 */
@API(type = APIType.EXTENDABLE, src = SourceType.PUBLIC)
public interface RoomFactory extends PluginExtension {
  /**
   * @param documentModel The document the room edits.
   * @param saveStrategy How the document is saved.
   * @return The id of the new room.
   */
  String createRoom(AuthorDocumentModel documentModel, SaveStrategy saveStrategy);

  /**
   * @param roomId The room id.
   * @return The room, or <code>null</code>.
   */
  Room getRoom(String roomId);

  /**
   * @param roomId The room id.
   * @return The room, or a proxy to it when it is hosted elsewhere, or <code>null</code>.
   * @throws RoomProxyCouldNotBeCreatedException When the proxy cannot be made.
   */
  Room getRoomTryCreateProxy(String roomId) throws RoomProxyCouldNotBeCreatedException;

  /**
   * @param attributeName An editing-context attribute that all the users of a room share.
   */
  void addCommonEditingContextAttribute(String attributeName);
}
