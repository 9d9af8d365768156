/*
 * Copies the URL of the selected archive entry to the clipboard. It reuses the open-entry-URL
 * command but replaces its opening step with a clipboard write, and it starts disabled.
 */
package ro.dalvetec.exml.zip.ui;

import java.awt.datatransfer.StringSelection;

import ro.dalvetec.exml.editor.ClipboardHelper;
import ro.dalvetec.exml.zip.ArchiveBrowser;
import ro.dalvetec.exml.zip.actions.OpenEntryUrlAction;

public class CopyLocationAction extends ArchiveBrowserAction {

    public CopyLocationAction(ArchiveBrowser archiveBrowser) {

        super("Copy_location", null, null, false, new OpenEntryUrlAction(archiveBrowser) {
            @Override
            protected void openUrl(String url) {
                ClipboardHelper.setClipboardContents(new StringSelection(url), null);
            }
        });
    }
}
