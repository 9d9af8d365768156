/*
 * A WizardDialog that only widens getButton from protected to public, so that wizard pages can
 * reach the dialog's buttons.
 */
package com.valtevik.editor.refactoring;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

/**
 * The dialog of the XML refactoring wizard; its pages reach its buttons (the Next button reads
 * "Preview" on the scope page).
 */
public class RefactoringWizardDialog extends WizardDialog {

  /**
   * Constructor.
   *
   * @param parentShell The parent shell.
   * @param wizard The refactoring wizard.
   */
  public RefactoringWizardDialog(Shell parentShell, IWizard wizard) {
    super(parentShell, wizard);
  }

  @Override
  public Button getButton(int id) {
    // Gives the button the base dialog holds for the id, or null if none was created.
    return super.getButton(id);
  }
}
