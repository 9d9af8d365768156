package ro.dalvetec.exml.editor.xmleditor;

/** DocumentTypeProvider: declared, members still to be written from its callers. */
public class DocumentTypeProvider {
}
