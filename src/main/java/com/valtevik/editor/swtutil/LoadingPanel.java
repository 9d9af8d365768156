/*
 * Shows a "Loading..." label above an indeterminate progress bar while resources are gathered. As
 * a ResourcesProvider.ProgressListener, it takes progress messages from any thread and shows them
 * in the label on the UI thread.
 */
package com.valtevik.editor.swtutil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

import ro.dalvetec.exml.editor.xmleditor.scope.ResourcesProvider;
import ro.dalvetec.i18n.I18nManager;

/**
 * A panel shown while resources are being collected: a message and a running progress bar.
 */
public class LoadingPanel extends Composite implements ResourcesProvider.ProgressListener {

  /**
   * The message.
   */
  private final Label message;

  /**
   * Constructor.
   *
   * @param parent The parent.
   */
  public LoadingPanel(Composite parent) {
    super(parent, SWT.NONE);
    setLayout(new GridLayout(1, false));
    message = new Label(this, SWT.NONE);
    message.setText(I18nManager.getTranslator().getString("Loading") + "...");
    message.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    // An indeterminate bar only animates, because no amount of work is known.
    ProgressBar bar = new ProgressBar(this, SWT.HORIZONTAL | SWT.INDETERMINATE);
    bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
  }

  @Override
  public void progress(String text) {
    // Progress can arrive from a worker thread, and SWT widgets may only be touched on the UI
    // thread, so the update is passed to runInUIThread.
    WidgetFactory.runInUIThread(() -> {
      // The panel may be disposed before the queued update runs, and setting text on a disposed
      // label would throw.
      if (!message.isDisposed()) {
        message.setText(text);
      }
    });
  }

  /**
   * @return The message shown.
   */
  public String getMessage() {
    // Reads the label directly, so it must be called on the UI thread.
    return message.getText();
  }
}
