/*
 * Implements every document type change callback with an empty body. A subclass overrides only the
 * notifications it needs and ignores the rest.
 */
package ro.dalvetec.exml.editor.xmleditor;

import ro.dalvetec.ecss.extensions.api.ExtensionsBundle;
import ro.dalvetec.ecss.persistance.AuthorExtensionPO;
import ro.dalvetec.ecss.persistance.CSSDescriptorPO;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;

/**
 * Document type change listener with empty implementations.
 */
public class DocumentTypeChangeAdapter implements DocumentTypeChangeListener {

	/**
	 * All callbacks are empty, so a subclass overrides only the notifications it needs.
	 */
	@Override
	public void documentTypeChanged(DocumentTypePO documentTypePO, ExtensionsBundle extensionsBundle, long l) {

	}

	/**
	 * Empty, so a subclass that does not override it ignores Author extension changes.
	 */
	@Override
	public void authorExtensionChanged(AuthorExtensionPO authorExtensionPO, ExtensionsBundle extensionsBundle,
			DocumentTypePO documentTypePO, long l) {

	}

	@Override
	public void cssChanged(CSSDescriptorPO[] cssDescriptorPOS, long l, boolean b) {

	}
}
