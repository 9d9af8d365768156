package ro.dalvetec.exml.editor.xmleditor.operations.context;

/**
 * Identifies the node an XML operation works on.
 */
public interface ContextNodeInfo {
}
