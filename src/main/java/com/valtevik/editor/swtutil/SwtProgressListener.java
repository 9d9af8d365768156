/*
 * Shows archive-operation errors in an SWT message dialog with Continue and Cancel buttons. The
 * dialog runs on the UI thread while the calling thread waits, and the answer is returned as YES
 * or CANCEL.
 */
package com.valtevik.editor.swtutil;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

import ro.dalvetec.ui.ProgressListener;

/**
 * The progress and question dialogs of an archive operation run in the plugin: errors are shown
 * in an SWT message dialog on the UI thread.
 */
public class SwtProgressListener extends ProgressListener {

  @Override
  protected int showError(final String message, final String errorResource) {
    // A one-item array carries the answer out of the lambda, which cannot assign a local. It stays
    // CANCEL if the dialog never sets it.
    final int[] answer = {CANCEL};
    // The resource, when given, goes on its own line below the message.
    final String text = errorResource != null ? message + "\n" + errorResource : message;
    // The answer is needed here, so the dialog runs synchronously on the UI thread.
    Display.getDefault().syncExec(() -> {
      MessageDialog dialog = new MessageDialog(WidgetFactory.getShell(), messages.getString("Error"), null,
          text, MessageDialog.ERROR, 0, messages.getString("Continue"), messages.getString("Cancel"));
      // Button 0 is Continue and maps to YES. Any other result, whether Cancel or closing the
      // dialog, maps to CANCEL.
      answer[0] = dialog.open() == 0 ? YES : CANCEL;
    });
    return answer[0];
  }
}
