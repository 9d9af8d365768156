/*
 * Stand-in for the text page engine's factory (kind 2): makes the plain SimpleTextPage (for the XML
 * editors its XmlTextPage form, which validates), whatever the large-document mode and marker creators.
 */
package ro.dalvetec.exml.editor.xmleditor.text;

import ro.dalvetec.exml.editor.EditorBase;
import ro.dalvetec.exml.editor.pagetext.TextPage;
import ro.dalvetec.exml.editor.xmleditor.AbstractXmlEditor;

/**
 * Creates the Text pages of the editors.
 */
public final class TextPageFactory {

  /** The single instance. */
  private static final TextPageFactory INSTANCE = new TextPageFactory();

  private TextPageFactory() {
  }

  /**
   * @return The single instance.
   */
  public static TextPageFactory getInstance() {
    return INSTANCE;
  }

  /**
   * @param largeDocumentMode The large document mode (not used by the stand-in).
   * @param editor The editor.
   * @param markCreator The comparison marks creator (not used by the stand-in).
   * @param breakPointCreator The breakpoint creator (not used by the stand-in).
   * @return The page.
   */
  public TextPage createTextPage(int largeDocumentMode, EditorBase editor, Object markCreator, Object breakPointCreator) {
    // The XML editors get the page the validation works with.
    return editor instanceof AbstractXmlEditor ? new XmlTextPage((AbstractXmlEditor) editor) : new SimpleTextPage(editor);
  }
}
