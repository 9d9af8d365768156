/*
 * Extracts archive content into a folder picked in a directory chooser and creates the folder when
 * it does not exist. Progress is reported through a new dialog listener on each run. The action
 * starts enabled.
 */
package ro.dalvetec.exml.zip.ui;

import java.io.File;

import ro.dalvetec.exml.zip.ArchiveBrowser;
import ro.dalvetec.ui.DirectoryChooser;
import ro.dalvetec.ui.DialogProgressListener;

public class ExtractAction extends ArchiveBrowserAction {
    public ExtractAction(ArchiveBrowser archiveBrowser) {
        super("Extract", null, null, true, new ro.dalvetec.exml.zip.actions.ExtractAction(archiveBrowser) {
            @Override
            protected File getDestinationDir() {
                DirectoryChooser dirChooser = DirectoryChooser.getInstance();
                dirChooser.setTitle(bundle.getString("Output_folder"));
                // A null result is returned unchanged, and no folder is created for it.
                File destinationDir = dirChooser.choose(true);
                if (destinationDir != null && !destinationDir.exists()) {
                    destinationDir.mkdirs();
                }
                return destinationDir;
            }

            @Override
            protected DialogProgressListener getProgressListener() {
                return new DialogProgressListener();
            }
        });
    }
}
