/*
 * Validates archive content with a progress dialog shown while it runs. perform first offers to
 * save unsaved editor changes and stops when the user cancels. Otherwise it starts the progress
 * dialog, runs the parent validation and closes the dialog in finally. Results go to the status
 * message area, and error titles name the validated file.
 */
package ro.dalvetec.exml.zip.ui;

import java.net.URL;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.StatusMessages;
import ro.dalvetec.exml.editor.EditorManager;
import ro.dalvetec.exml.editor.UnsavedChangesDialogs;
import ro.dalvetec.exml.zip.ArchiveBrowser;
import ro.dalvetec.exml.zip.actions.ValidateAction;
import ro.dalvetec.io.ProgressDialog;
import ro.dalvetec.io.ProgressEvent;
import ro.dalvetec.io.ProgressMonitor;
import ro.dalvetec.io.ProgressTaskExecutingListener;
import ro.dalvetec.ui.application.ApplicationDialog;

class ValidateWithProgressAction extends ValidateAction {
    /**
     * Set by startProgress on each run and closed by finishProgress; it is never cleared, so it
     * holds the last dialog created.
     */
    private ProgressDialog progressTask;

    ValidateWithProgressAction(final ArchiveBrowser archiveBrowser) {
        super(archiveBrowser);
    }

    @Override
    public void perform() {
        // The open files are saved first if the user wants; Cancel stops the validation.
        ro.dalvetec.exml.editor.EditorManager2 editorManager = Application.getInstance().getEditorManager();
        // The editor manager is passed only when it is an EditorManager; otherwise null goes to
        // the dialog helper.
        if (!UnsavedChangesDialogs.confirmSaveAllOrCancel(null,
            editorManager instanceof EditorManager ? (EditorManager) editorManager : null)) {
            return;
        }
        // finishProgress runs in finally, so the dialog is closed even when validation throws.
        try {
            startProgress();
            super.perform();
        } finally {
            finishProgress();
        }
    }

    @Override
    protected void showValidationResult(String message, StatusMessages.MessageType messageType){
        Application.getInstance().showStatusMessage(message, messageType);
    }

    @Override
    protected String getErrorsTitle(URL url){
        // Joins the localized Errors text and the file name taken from the URL with " - ".
        return bundle.getString("Errors") + " - " + URLUtil.extractFileName(url);
    }

    private void startProgress() {
        ProgressMonitor progressMonitor = ProgressMonitor.getInstance();

        progressTask = new ProgressDialog(
                progressMonitor,
                bundle.getString("Processing"),
                bundle.getString("Validate_and_check_for_completeness"),
                true,
                false,
                true,
                new ProgressTaskExecutingListener() {
                    @Override
                    public void executing(ProgressEvent event) {
                        // Marks progress as changed once a second. The loop ends only when
                        // setProgressChanged or the sleep throws, for example an
                        // InterruptedException when this thread is interrupted.
                        while(true){
                            try{
                                event.setProgressChanged(true);
                                Thread.sleep(1000);
                            }catch (Throwable t){
                                break;
                            }
                        }
                    }

                    @Override
                    public void done() {
                        //Empty.
                    }
                },
                2000L,
                false,
                true,
                ApplicationDialog.getTopWindow());
        progressMonitor.setProgress(-2);
        progressTask.start();
    }

    private void finishProgress() {
        // Guards the case where no dialog was ever assigned, such as startProgress throwing on the
        // first run.
        if(progressTask != null){
            progressTask.done();
        }
    }
}
