package ro.dalvetec.exml.editor.xmleditor.pageauthor;

import ro.dalvetec.ecss.extensions.api.ExtensionsBundle;

/**
 * A page of an XML editor whose behaviour the framework of the document can customize.
 */
public interface EditorPage2 {

  /**
   * @return The extensions bundle of the framework of the document, <code>null</code> if none.
   */
  ExtensionsBundle getCustomizedExtensionsBundle();
}
