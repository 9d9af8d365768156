package ro.dalvetec.exml.workspace.api.editor.page.ditamap.keys;

import java.net.URL;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;

/**
 * Gives the DITA key definitions of a root map.
 */
@API(type = APIType.EXTENDABLE, src = SourceType.PUBLIC)
public interface KeyDefinitionManagerProvider {
  /**
   * @param rootMapURL The root map.
   * @return The key definitions manager for it, or <code>null</code> to use the built-in one.
   */
  Object getKeyDefinitionManager(URL rootMapURL);
}
