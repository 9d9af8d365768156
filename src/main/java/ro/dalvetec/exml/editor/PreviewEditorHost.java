package ro.dalvetec.exml.editor;

import java.net.URL;

/**
 * Hosts the editors that a preview view follows.
 */
public interface PreviewEditorHost {

  /**
   * Shows in the preview the resource at a location.
   *
   * @param url The location.
   */
  void syncWithPreview(URL url);
}
