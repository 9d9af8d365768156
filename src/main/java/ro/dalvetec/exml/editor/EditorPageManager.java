package ro.dalvetec.exml.editor;

/**
 * Manages the layout of the views of an editor page.
 */
public interface EditorPageManager {
  /**
   * Brings the layout of the page views back to the default.
   */
  void resetLayout();
}
