package ro.dalvetec.exml.editor.pagetext;

import ro.dalvetec.exml.editor.EditorBase;
import ro.dalvetec.exml.editor.EditorPage2;

/**
 * The Text page of an editor (implemented by the text page engine).
 */
public interface TextPage extends EditorPage2 {

  /**
   * @return The editor holding the page.
   */
  EditorBase getParentEditor();

  /**
   * @return The document the page edits.
   */
  ro.dalvetec.document.SyntaxDocumentBase getDocument();
}
