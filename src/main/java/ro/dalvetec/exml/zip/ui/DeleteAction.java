/*
 * Deletes the browser selection through the command of the same simple name in the actions
 * package, and starts disabled.
 */
package ro.dalvetec.exml.zip.ui;

import ro.dalvetec.exml.zip.ArchiveBrowser;
import ro.dalvetec.ui.Icons;

public class DeleteAction extends ArchiveBrowserAction {

    public DeleteAction(ArchiveBrowser archiveBrowser) {
        super("Delete", null, Icons.getIcon("/images/Remove16.png"), false,
                new ro.dalvetec.exml.zip.actions.DeleteAction(archiveBrowser));
    }

    /**
     * Passed through to the command; the cast holds because the constructor always installs that
     * command.
     */
    public void setSkipConfirm(boolean skipConfirm) {
        ((ro.dalvetec.exml.zip.actions.DeleteAction) command).setSkipConfirm(skipConfirm);
    }
}
