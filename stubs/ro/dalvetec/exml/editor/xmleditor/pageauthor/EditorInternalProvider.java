/*
 * Stand-in for the Author (CSS) rendering engine (kind 2): the document type provider of an
 * internal Author view (a preview), whose document type comes from the context it is given.
 */
package ro.dalvetec.exml.editor.xmleditor.pageauthor;

import ro.dalvetec.exml.editor.EditorContextBuilder;
import ro.dalvetec.exml.editor.xmleditor.DocumentTypeProvider;

/**
 * The document type provider of an internal Author view.
 */
public class EditorInternalProvider extends DocumentTypeProvider {

  /** The context of the view. */
  private EditorContextBuilder.EditorContext editorContext;

  /**
   * Constructor.
   */
  public EditorInternalProvider() {
    super(null);
  }

  /**
   * @param editorContext The context of the view.
   */
  public void setEditorContext(EditorContextBuilder.EditorContext editorContext) {
    this.editorContext = editorContext;
  }

  public EditorContextBuilder.EditorContext getEditorContext() {
    return editorContext;
  }
}
