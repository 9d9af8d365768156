package ro.dalvetec.exml.workspace.api.editor.page.compare;

import ro.dalvetec.exml.workspace.api.editor.page.WSEditorPage;

/**
 * The page of an editor that shows a comparison of two files.
 */
public interface WSCompareEditorPage extends WSEditorPage {
}
