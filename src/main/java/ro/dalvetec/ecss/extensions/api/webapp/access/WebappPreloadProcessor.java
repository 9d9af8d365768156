package ro.dalvetec.ecss.extensions.api.webapp.access;

import java.net.URL;
import java.util.Map;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;

/**
 * Runs before a document is loaded in the web editor.
 */
@API(type = APIType.INTERNAL, src = SourceType.PRIVATE)
public interface WebappPreloadProcessor {
  /**
   * @param url The document that is about to be loaded.
   * @param loadingOptions The loading options, which may be changed.
   */
  void preload(URL url, Map<String, String> loadingOptions);
}
