/*
 * Supplies the schemas of an editor page's document through a provider that runs a fresh detection
 * each time it is called. The provider reads the editorPage field when it is called, not when it
 * is created, so a provider obtained before setEditorPage still sees the page set later. With no
 * page it gives null.
 */
package ro.dalvetec.exml.editor;

import ro.dalvetec.basic.xml.schema.SchemaDescriptor;
import ro.dalvetec.exml.editor.validate.EditorPage2;

/**
 * Finds the schemas of the document of an editor page.
 */
public class SchemaResolver {

  /**
   * Gives the schemas of a document.
   */
  public interface SchemaProvider {
    /**
     * @param withExtraScanners <code>true</code> to run the extra scanners' detection too.
     * @return The schemas of the document, <code>null</code> if none.
     */
    SchemaDescriptor[] getSchemaDescriptors(boolean withExtraScanners);
  }

  /**
   * The editor page.
   */
  private EditorPage2 editorPage;

  /**
   * @param editorPage The editor page.
   */
  public void setEditorPage(EditorPage2 editorPage) {
    this.editorPage = editorPage;
  }

  /**
   * @return The provider of the schemas of the page's document: they are detected from its
   * content (prolog, schema location attributes, document type) at each call.
   */
  public SchemaProvider getSchemaProvider() {
    return withExtraScanners -> {
      if (editorPage == null) {
        return null;
      }
      // A new detector is made per call, so no detection state is kept between calls and edits to
      // the document are picked up.
      SchemaDetector detector = new SchemaDetector();
      detector.detect(editorPage);
      return detector.getSchemaDescriptors();
    };
  }
}
