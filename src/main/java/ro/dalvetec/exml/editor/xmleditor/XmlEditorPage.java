package ro.dalvetec.exml.editor.xmleditor;

/** XmlEditorPage: declared, members still to be written from its callers. */
public interface XmlEditorPage {
}
