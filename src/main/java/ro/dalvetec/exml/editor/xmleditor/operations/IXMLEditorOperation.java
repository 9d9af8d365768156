package ro.dalvetec.exml.editor.xmleditor.operations;

/**
 * An operation on an XML document (insert an element, set an attribute...), run by an
 * {@link ro.dalvetec.exml.editor.xmleditor.OperationExecutor}.
 */
public interface IXMLEditorOperation {
}
