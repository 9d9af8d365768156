package ro.dalvetec.exml.workspace.api.editor.documenttype;

import ro.dalvetec.ecss.extensions.api.ExtensionsBundle;

/**
 * Information about the document type (framework) matched by an edited document.
 */
public interface DocumentTypeInformation {

  /**
   * @return The ID of the document type.
   */
  String getID();

  /**
   * @return The name of the document type.
   */
  String getName();

  /**
   * @return The extensions the document type adds to its editors, or null.
   */
  ExtensionsBundle getExtensionsBundle();
}
