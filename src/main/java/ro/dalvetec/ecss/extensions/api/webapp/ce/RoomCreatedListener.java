package ro.dalvetec.ecss.extensions.api.webapp.ce;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;

/**
 * Told when a concurrent-editing room is created.
 */
@API(type = APIType.EXTENDABLE, src = SourceType.PUBLIC)
public interface RoomCreatedListener {
  /**
   * @param roomId The id of the new room.
   */
  void roomCreated(String roomId);
}
