package ro.dalvetec.exml.editor.xmleditor.pageauthor;

/**
 * An editing area that can show documents in the Author page.
 */
public interface PageAuthorSupport {
}
