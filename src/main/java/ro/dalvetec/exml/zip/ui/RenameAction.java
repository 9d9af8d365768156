/*
 * Renames an archive entry inline. perform does not open the name dialog: it turns on cell editing
 * in the tree view and starts editing the selected path. computeNewName, with its dialog prefilled
 * with the old name, is the command's other way to get a name.
 */
package ro.dalvetec.exml.zip.ui;

import javax.swing.tree.TreePath;

import ro.dalvetec.exml.zip.ArchiveBrowser;
import ro.dalvetec.exml.zip.ArchiveTreeView;
import ro.dalvetec.ui.NameDialog;
import ro.dalvetec.ui.NameValidator;

public class RenameAction extends ArchiveBrowserAction {

    public RenameAction(ArchiveBrowser archiveBrowser) {
        super("Rename", null, null, false, new ro.dalvetec.exml.zip.actions.RenameAction(archiveBrowser) {

            @Override
            protected String computeNewName(String oldName) {
                NameDialog dialog = NameDialog.create();
                dialog.configure(
                        bundle.getString("Rename"),
                        "Rename",
                        bundle.getString("Specify_the_new_name"),
                        oldName,
                        new NameValidator());
                dialog.setVisible(true);
                // Returns null when the dialog result is not 1.
                return dialog.getResult() == 1 ? dialog.getEnteredName() : null;

            }

            @Override
            public void perform() {
                // Nothing happens when the tree is not an ArchiveTreeView or when nothing is
                // selected.
                if(archiveBrowser.getArchiveBrowserTree() instanceof ArchiveTreeView treeView){
                    TreePath selectionPath = treeView.getSelectionPath();
                    if(selectionPath != null){
                        // Cell editing is switched on just before the edit starts.
                        treeView.setEnableCellEditing(true);
                        treeView.startEditingAtPath(selectionPath);
                    }
                }
            }
        });
    }
}
