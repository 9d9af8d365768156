package ro.dalvetec.exml.editor.xmleditor.textpage;

import ro.dalvetec.exml.editor.pagetext.TextPage;

/**
 * The Text page of an XML editor.
 */
public interface XMLTextPage extends TextPage {
}
