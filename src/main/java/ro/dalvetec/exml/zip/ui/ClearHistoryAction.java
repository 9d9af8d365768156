/*
 * Clears the archive history after the user confirms in a dialog. The action starts disabled, and
 * refreshEnabledState enables it based on whether the history has any entries.
 */
package ro.dalvetec.exml.zip.ui;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import ro.dalvetec.exml.ArchiveHistory;
import ro.dalvetec.exml.Application;
import ro.dalvetec.ui.application.action.BaseAction;

public class ClearHistoryAction extends BaseAction {

    private final ArchiveHistory history;

    public ClearHistoryAction(ArchiveHistory history) {
        super(bundle, "Clear_history", null, null, "Archive_Browser", false, null);
        this.history = history;
    }

    @Override
    protected void exe(ActionEvent e) {
        // Only OK clears the history; any other dialog result leaves it untouched.
        if (Application.getInstance().showConfirmDialog(bundle.getString("Clear_history"),
                                                        bundle.getString("Clear_history_confirmation")) ==
                JOptionPane.OK_OPTION) {
            history.clearHistory();
        }
    }

    /**
     * Enabled only while the history holds at least one entry.
     */
    public final void refreshEnabledState() {
        setEnabled(!history.getHistoryEntries().isEmpty());
    }
}
