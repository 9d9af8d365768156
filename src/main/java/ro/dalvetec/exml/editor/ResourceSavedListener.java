package ro.dalvetec.exml.editor;

import java.net.URL;

/**
 * Notified when a resource is saved, so the views that show it can show it again.
 */
public interface ResourceSavedListener {

  /**
   * @param url The resource saved.
   */
  void newResourceSaved(URL url);
}
