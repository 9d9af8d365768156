/*
 * Shows the properties of the archive open in the browser. A single-selection command asks the
 * archive utility for a properties map of the current archive, stores it in the shared editor
 * properties and opens the Properties view.
 */
package ro.dalvetec.exml.zip.ui;

import java.io.IOException;
import java.util.Map;

import net.java.truevfs.access.TFile;

import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.editor.properties.EditorProperties;
import ro.dalvetec.exml.zip.ArchiveBrowser;
import ro.dalvetec.exml.zip.ArchiveUtilHolder;
import ro.dalvetec.exml.zip.actions.SingleSelectionAction;

// This action follows the archive opened in the Archive Browser, not the archive edited in an editor.
public class PropertiesAction extends ArchiveBrowserAction {

    public PropertiesAction(final ArchiveBrowser archiveBrowser) {
        super("Properties", null, null, false, new SingleSelectionAction(archiveBrowser) {
            @Override
            public void perform() {
                TFile archive = archiveBrowser.getArchiveBrowserTree().getCurrentArchive();
                try {
                    // A null map leaves the properties and the view untouched; an IOException is
                    // reported as an error message instead.
                    Map properties = ArchiveUtilHolder.getArchiveUtil().populatePropertiesMap(archive);
                    if (properties != null) {
                        EditorProperties editorProperties = EditorProperties.getInstance();
                        editorProperties.setProperties(properties);
                        // The values show in the Properties view.
                        Application.getInstance().showDockableView("Properties", false);
                    }
                } catch (IOException e) {
                    Application.getInstance().showErrorMessage(e);
                }
            }
        });
    }
}
