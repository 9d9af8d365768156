package ro.dalvetec.exml.editor.xmleditor.pageauthor;

/**
 * Handles drag and drop in the Author page (a framework extension handler).
 */
public interface AuthorDnDListener {
}
