package ro.dalvetec.exml.editor.xmleditor;

import ro.dalvetec.exml.editor.EditorBase;

/**
 * The editor of XML documents.
 */
public interface XMLEditor extends EditorBase {
}
