package ro.dalvetec.exml.editor.xmleditor;

import ro.dalvetec.ecss.extensions.api.ExtensionsBundle;
import ro.dalvetec.ecss.persistance.AuthorExtensionPO;
import ro.dalvetec.ecss.persistance.CSSDescriptorPO;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;

/**
 * Receives the changes of the document type of an edited document.
 */
public interface DocumentTypeChangeListener {

  /**
   * @param documentType The new document type, <code>null</code> if none.
   * @param extensionsBundle Its extensions, <code>null</code> if none.
   * @param timestamp When the change happened.
   */
  void documentTypeChanged(DocumentTypePO documentType, ExtensionsBundle extensionsBundle, long timestamp);

  /**
   * @param authorExtension The new Author extension.
   * @param extensionsBundle Its extensions, <code>null</code> if none.
   * @param documentType The document type.
   * @param timestamp When the change happened.
   */
  void authorExtensionChanged(AuthorExtensionPO authorExtension, ExtensionsBundle extensionsBundle,
      DocumentTypePO documentType, long timestamp);

  /**
   * @param cssDescriptors The new CSS files.
   * @param timestamp When the change happened.
   * @param authorDocTypeChange <code>true</code> if the change comes from the document type.
   */
  void cssChanged(CSSDescriptorPO[] cssDescriptors, long timestamp, boolean authorDocTypeChange);
}
