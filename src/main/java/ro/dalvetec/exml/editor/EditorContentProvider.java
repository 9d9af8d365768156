package ro.dalvetec.exml.editor;

/**
 * Gives the documents an operation (search, batch processing) works on.
 */
public interface EditorContentProvider {
}
