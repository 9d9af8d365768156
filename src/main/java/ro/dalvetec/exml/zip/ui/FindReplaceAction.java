/*
 * Runs a find-and-replace command supplied by the caller. It is listed under the Find category
 * instead of the archive browser one and starts enabled.
 */
package ro.dalvetec.exml.zip.ui;

import java.awt.event.ActionEvent;

import ro.dalvetec.exml.zip.ArchiveBrowser;
import ro.dalvetec.exml.zip.actions.ArchiveAction;
import ro.dalvetec.ui.Icons;

public class FindReplaceAction extends ArchiveBrowserAction {
    public FindReplaceAction(ArchiveAction command) {
        super("Find_replace_in_files", null, Icons.getIcon("/images/SearchInPath16.png"), "Find", true, command);
    }

    /**
     * Wraps the command in the browser's actionStarted and actionFinished calls itself, with
     * actionFinished in finally so it runs even when execute throws.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        final ArchiveBrowser archiveBrowser = this.command.getArchiveBrowser();
        try{
            archiveBrowser.actionStarted();
            command.execute();
        }finally {
            archiveBrowser.actionFinished();
        }
    }
}
