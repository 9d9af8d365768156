/*
 * Opens an archive chosen in the shared file chooser. The chooser gets the archive file filters,
 * single-file selection and, when set, the folder of the last archive opened through this action.
 * Its previous current directory is restored afterwards, so other users of the shared chooser keep
 * their folder. The selected file is turned into a URL and handed to the browser, and a malformed
 * URL is shown as an error message.
 */
package ro.dalvetec.exml.zip.ui;

import java.awt.event.ActionEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.zip.ArchiveBrowser;
import ro.dalvetec.exml.zip.ArchiveFileFilters;
import ro.dalvetec.ui.FileChooser;
import ro.dalvetec.ui.FileChooserSingleton;
import ro.dalvetec.ui.Icons;
import ro.dalvetec.ui.application.MessageOptionPane;
import ro.dalvetec.ui.application.action.ApplicationAction;
import ro.dalvetec.util.SimpleFileFilter;

public class OpenArchiveAction extends ApplicationAction {

    private final ArchiveBrowser archiveBrowser;
    /**
     * Kept per action instance; while it is null, the chooser keeps its own current directory.
     */
    private File lastDirectory = null;

    public OpenArchiveAction(ArchiveBrowser archiveBrowser) {
        super(bundle, "Open_archive", null, Icons.getIcon("/images/OpenArchive16.png"), "Archive_Browser", true);
        this.archiveBrowser = archiveBrowser;
    }

    @Override
    protected void exe(ActionEvent e) {
        FileChooser fc = FileChooserSingleton.getFileChooserInstance();
        List<SimpleFileFilter> filters = ArchiveFileFilters.getArchiveFileFilters();
        for (SimpleFileFilter filter : filters) {
            fc.addChoosableFileFilter(filter);
        }
        fc.setDialogTitle(bundle.getString("Open_archive"));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Saved before any change so the finally block can restore it.
        File oldPath = fc.getCurrentDirectory();
        try {
            if(lastDirectory != null){
                fc.setCurrentDirectory(lastDirectory);
            }
            fc.setMultiSelectionEnabled(false);
            int retVal = fc.showOpenDialog();
            if (retVal == JFileChooser.APPROVE_OPTION) {
                File f = fc.getSelectedFile();
                if (f != null) {
                    try {
                        // Recorded before the URL conversion, so it is kept even when the
                        // conversion fails.
                        lastDirectory = f.getParentFile();
                        archiveBrowser.openArchive(URLUtil.correct(f));
                    } catch (MalformedURLException ex) {
                        MessageOptionPane.showSimpleMessage("Error when open archive: " + ex.getMessage(),
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        } finally {
            // Runs even when the dialog or the open throws; a null saved directory is not
            // restored.
            if(oldPath != null){
                fc.setCurrentDirectory(oldPath);
            }
        }
    }
}
