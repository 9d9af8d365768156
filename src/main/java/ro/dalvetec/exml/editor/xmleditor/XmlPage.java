package ro.dalvetec.exml.editor.xmleditor;

/**
 * Marks the pages of the XML editor (their documents can have transformation scenarios).
 */
public interface XmlPage {
}
