/*
 * Carries the context a page receives when its components are created. That context is the editor
 * that holds the page, and the location of its document, which is null for a document that has
 * never been saved.
 */
package ro.dalvetec.exml.editor;

import java.net.URL;

/**
 * What a page is given when its components are created: the editor that holds it and the location
 * of the edited document.
 */
public class PageContext {

  /**
   * The editor that holds the page.
   */
  private final EditorBase editor;
  /**
   * The location of the edited document, <code>null</code> for a new document.
   */
  private final URL location;

  /**
   * Constructor.
   *
   * @param editor The editor that holds the page.
   * @param location The location of the edited document, <code>null</code> for a new document.
   */
  public PageContext(EditorBase editor, URL location) {
    this.editor = editor;
    // Both values are fixed here, so a page that needs a new location must get a new context.
    this.location = location;
  }

  /**
   * @return The editor that holds the page.
   */
  public EditorBase getEditor() {
    return editor;
  }

  /**
   * @return The location of the edited document, <code>null</code> for a new document.
   */
  public URL getLocation() {
    return location;
  }
}
