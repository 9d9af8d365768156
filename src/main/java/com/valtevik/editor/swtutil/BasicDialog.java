/*
 * A TrayDialog base that adds an optional help button and optional resizing. It remembers each
 * dialog's size and place in a static, in-memory DialogSettings, in a section named by
 * getDialogId. JFace reads and writes these bounds through getDialogBoundsSettings when the dialog
 * opens and closes, so they last only for the session. Dialogs that return the same identifier
 * share their bounds.
 */
package com.valtevik.editor.swtutil;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * The base of the plugin dialogs: translated messages, an identifier under which the dialog
 * keeps its size and place for the session, and an optional help button.
 */
public abstract class BasicDialog extends TrayDialog {

  /**
   * Translator for the messages.
   */
  protected static final Translator messages = I18nManager.getTranslator();

  /**
   * The sizes and places of the dialogs, by identifier, for the session.
   */
  private static final DialogSettings SETTINGS = new DialogSettings("dialogs");

  /**
   * <code>true</code> for a resizable dialog.
   */
  private final boolean resizable;

  /**
   * @param parentShell The parent shell.
   * @param helpAvailable <code>true</code> to show the help button.
   * @param resizable <code>true</code> for a resizable dialog.
   */
  public BasicDialog(Shell parentShell, boolean helpAvailable, boolean resizable) {
    super(parentShell);
    this.resizable = resizable;
    setHelpAvailable(helpAvailable);
    if (resizable) {
      // RESIZE and MAX are added to the shell style, and isResizable returns the same flag, so
      // JFace also stores the size and not only the place.
      setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
    }
  }

  /**
   * @return The identifier of the dialog.
   */
  protected abstract String getDialogId();

  @Override
  protected boolean isResizable() {
    return resizable;
  }

  @Override
  protected IDialogSettings getDialogBoundsSettings() {
    // The section is created on first use, so a new identifier starts with no stored bounds and
    // JFace falls back to the default size.
    IDialogSettings section = SETTINGS.getSection(getDialogId());
    if (section == null) {
      section = SETTINGS.addNewSection(getDialogId());
    }
    return section;
  }
}
