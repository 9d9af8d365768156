package ro.dalvetec.exml.workspace.api.standalone.project;

import java.net.URL;

/**
 * Notified when another project is loaded in the Project view.
 */
public interface ProjectChangeListener {

  /**
   * @param oldProjectURL The project closed.
   * @param newProjectURL The project loaded.
   */
  void projectChanged(URL oldProjectURL, URL newProjectURL);
}
