/*
 * Creates a folder in the archive using a name the user types in a name dialog. The dialog opens
 * titled New folder, with an empty initial name and a name validator. The action starts enabled.
 */
package ro.dalvetec.exml.zip.ui;

import ro.dalvetec.exml.zip.ArchiveBrowser;
import ro.dalvetec.ui.Icons;
import ro.dalvetec.ui.NameDialog;
import ro.dalvetec.ui.NameValidator;

public class NewFolderAction extends ArchiveBrowserAction {

    public NewFolderAction(ArchiveBrowser archiveBrowser) {
        super("New_folder", null, Icons.getIcon("/images/NewFolder16.png"), true,
                new ro.dalvetec.exml.zip.actions.NewFolderAction(archiveBrowser) {
                    @Override
                    protected String getNewName() {
                        NameDialog dialog = NameDialog.create();
                        dialog.configure(
                                bundle.getString("New_folder"),
                                "New_folder",
                                bundle.getString("Folder_name"),
                                "",
                                new NameValidator());
                        dialog.setVisible(true);
                        // A result of 1 yields the entered name; any other result returns null to
                        // the command.
                        if (dialog.getResult() == 1) {
                            return dialog.getEnteredName();
                        } else {
                            return null;
                        }
                    }
                });
    }
}
