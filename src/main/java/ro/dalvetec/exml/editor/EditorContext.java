package ro.dalvetec.exml.editor;

/**
 * What the result views (XPath results, search results) need from the application to go to a
 * position in a document.
 */
public interface EditorContext {

  /**
   * @return The manager of the opened editors, <code>null</code> when there is none (outside the
   *         application).
   */
  EditorManager2 getEditorManager();
}
