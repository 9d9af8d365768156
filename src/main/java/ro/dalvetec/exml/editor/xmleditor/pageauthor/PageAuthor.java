package ro.dalvetec.exml.editor.xmleditor.pageauthor;

import ro.dalvetec.ecss.component.TagModel;
import ro.dalvetec.exml.editor.BaseEditor;
import ro.dalvetec.exml.editor.EditorPage2;

/**
 * The Author page of an editor: the document shown with its CSS.
 */
public interface PageAuthor extends EditorPage2 {

  /**
   * @return The view of the document, <code>null</code> before it is loaded.
   */
  TagModel getViewport();

  /**
   * @return The editor of the page.
   */
  BaseEditor getParentEditor();
}
