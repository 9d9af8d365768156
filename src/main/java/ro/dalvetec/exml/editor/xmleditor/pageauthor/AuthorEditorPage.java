package ro.dalvetec.exml.editor.xmleditor.pageauthor;

/** AuthorEditorPage: declared, members still to be written from its callers. */
public class AuthorEditorPage {
}
