package ro.dalvetec.exml.editor.xmleditor.transform;

/** XmlTransformUtil: declared, members still to be written from its callers. */
public final class XmlTransformUtil {
}
