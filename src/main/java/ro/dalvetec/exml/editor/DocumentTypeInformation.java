package ro.dalvetec.exml.editor;

/**
 * The document type (framework) of an edited document, as its pages see it.
 */
public interface DocumentTypeInformation
    extends ro.dalvetec.exml.workspace.api.editor.documenttype.DocumentTypeInformation {
}
