package ro.dalvetec.ecss.webapp.remoteframeworks;

import java.net.URL;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;

/**
 * Provides the location where the remote frameworks are located.
 */
@API(type = APIType.INTERNAL, src = SourceType.PRIVATE)
public interface RemoteFrameworksLocationProvider {

  /**
   * Gets the location where the remote frameworks are located.
   *
   * @param frameworkName The framework name that is loading the frameworks. Can be an empty string.
   * @param frameworkSource The framework source URL that contains the frameworks. Can be {@code null}.
   * @return The URL location where the remote frameworks are located, or {@code null} when no remote frameworks should
   *         be loaded.
   */
  URL getRemoteFrameworksLocation(String frameworkName, URL frameworkSource);
}
