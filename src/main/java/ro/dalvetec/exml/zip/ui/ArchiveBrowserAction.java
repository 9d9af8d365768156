/*
 * Base for archive browser actions. Each instance wraps one ArchiveAction command and registers a
 * listener that runs the command between the browser's actionStarted and actionFinished calls.
 * updateEnabledState mirrors the command's isEnabled in the action. When the browser tree is an
 * ArchiveTreeView, that view is bound to the action during construction.
 */
package ro.dalvetec.exml.zip.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;

import ro.dalvetec.exml.zip.ArchiveBrowser;
import ro.dalvetec.exml.zip.ArchiveTreeView;
import ro.dalvetec.exml.zip.actions.ArchiveAction;
import ro.dalvetec.ui.application.action.BaseAction;
import ro.dalvetec.ui.application.action.ToggleableAction;

/**
 * Archive browser action that runs an archive command and takes its enabled state from it.
 */
public abstract class ArchiveBrowserAction extends BaseAction
        implements ToggleableAction {

    /**
     * The command that does the work; subclasses cast it to reach command-specific setters.
     */
    protected final ArchiveAction command;

    public ArchiveBrowserAction(String nameKey, Icon largeIcon, Icon smallIcon, boolean enabledInitially,
                                ArchiveAction command) {
        // Uses the Archive_Browser category key.
        this(nameKey, largeIcon, smallIcon, "Archive_Browser", enabledInitially, command);
    }

    public ArchiveBrowserAction(String nameKey,
                                Icon largeIcon,
                                Icon smallIcon,
                                String categoryKey,
                                boolean enabledInitially,
                                ArchiveAction command) {
        super(
                bundle,
                nameKey,
                largeIcon,
                smallIcon,
                categoryKey,
                enabledInitially,
                null);
        this.command = command;
        // The browser is read once here and captured by the listener, so the command must already
        // be tied to its browser when it is passed in.
        final ArchiveBrowser archiveBrowser = this.command.getArchiveBrowser();
        if(archiveBrowser.getArchiveBrowserTree() instanceof ArchiveTreeView treeView){
            bindTreeView(treeView);
        }
        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // actionFinished is in finally, so it is called even when execute throws, keeping
                // each actionStarted paired with an actionFinished.
                try{
                    archiveBrowser.actionStarted();
                    ArchiveBrowserAction.this.command.execute();
                }finally {
                    archiveBrowser.actionFinished();
                }
            }
        });
    }

    @Override
    public final void updateEnabledState() {
        setEnabled(this.command.isEnabled());
    }
}
