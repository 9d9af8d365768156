package ro.dalvetec.exml.editor.xmleditor;

/** XMLAnchor: declared, members still to be written from its callers. */
public class XMLAnchor {
}
