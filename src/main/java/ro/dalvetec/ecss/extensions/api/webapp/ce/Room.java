package ro.dalvetec.ecss.extensions.api.webapp.ce;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;

/**
 * A concurrent-editing room: the users in it edit one document together.
 */
@API(type = APIType.EXTENDABLE, src = SourceType.PUBLIC)
public interface Room {
  /**
   * @return The room id.
   */
  String getId();
}
