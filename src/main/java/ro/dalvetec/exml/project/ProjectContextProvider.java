package ro.dalvetec.exml.project;

import java.net.URL;

/**
 * Gives the project that is loaded.
 */
public interface ProjectContextProvider {

  /**
   * @return The location of the project file, or <code>null</code> when no project is loaded.
   */
  URL getProjectURL();
}
