package ro.dalvetec.exml.workspace.api;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;

/**
 * Gives the translated messages of the product to plugins.
 */
@API(type = APIType.NOT_EXTENDABLE, src = SourceType.PUBLIC)
public interface PluginResourceBundle {
  /**
   * @param key The message key.
   * @return The message in the current language, or the key when there is none.
   */
  String getMessage(String key);
}
