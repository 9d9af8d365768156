package ro.dalvetec.ui.application.action;

import java.net.URL;

/**
 * Notified when resources change outside of the application (renamed, moved, deleted).
 */
public interface ExternalResourcesListener {

  /**
   * @param urls The resources that changed.
   */
  void resourcesChanged(URL[] urls);
}
