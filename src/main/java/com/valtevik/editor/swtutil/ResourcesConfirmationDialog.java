/*
 * Lists resources in a checkbox table inside a BasicDialog, with every row checked at first. The
 * confirmation button carries the caller's text. okPressed copies the checked rows into checked,
 * and getCheckedResources reads that list after the dialog has closed. The id keys the dialog's
 * saved bounds.
 */
package com.valtevik.editor.swtutil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks to confirm an operation on resources, listed with check boxes: the operation goes on with
 * the resources left checked.
 */
public class ResourcesConfirmationDialog extends BasicDialog {

  /**
   * The resources.
   */
  private final List<?> resources;

  /**
   * The title.
   */
  private final String title;

  /**
   * The identifier.
   */
  private final String id;

  /**
   * The question.
   */
  private final String message;

  /**
   * The text of the confirmation button.
   */
  private final String okText;

  /**
   * The list.
   */
  private CheckboxTableViewer viewer;

  /**
   * The resources checked when the dialog closed.
   */
  private List<Object> checked = new ArrayList<Object>();

  /**
   * @param parentShell The parent shell.
   * @param resources The resources.
   * @param title The title.
   * @param id The identifier.
   * @param message The question.
   * @param okText The text of the confirmation button.
   * @param resizable <code>true</code> for a resizable dialog.
   */
  public ResourcesConfirmationDialog(Shell parentShell, List<?> resources, String title, String id,
      String message, String okText, boolean resizable) {
    // No help button, and resizing as the caller asks.
    super(parentShell, false, resizable);
    this.resources = resources;
    this.title = title;
    this.id = id;
    this.message = message;
    this.okText = okText;
    // checked starts as every resource, so after Cancel getCheckedResources returns all of them,
    // and callers must test open's return code to tell the cases apart.
    this.checked.addAll(resources);
  }

  @Override
  protected String getDialogId() {
    return id;
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(title);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite main = (Composite) super.createDialogArea(parent);
    WidgetFactory.createWrappedLabel(main, message);
    viewer = CheckboxTableViewer.newCheckList(main, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
    viewer.setContentProvider(ArrayContentProvider.getInstance());
    viewer.setLabelProvider(new LabelProvider() {
      @Override
      public String getText(Object element) {
        // Files are shown by absolute path and other elements by their string form, so a null
        // element shows as "null".
        return element instanceof File ? ((File) element).getAbsolutePath() : String.valueOf(element);
      }
    });
    viewer.setInput(resources);
    // Every row starts checked, which matches the initial content of checked.
    viewer.setAllChecked(true);
    GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
    // The height hint of 150 pixels sets the list's starting height; with FILL and grab it grows
    // as the dialog is resized.
    data.heightHint = 150;
    viewer.getTable().setLayoutData(data);
    return main;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, IDialogConstants.OK_ID, okText, true);
    createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
  }

  @Override
  protected void okPressed() {
    // A fresh list replaces the initial one, in table order. For example, unchecking the second of
    // three resources leaves the first and the third.
    checked = new ArrayList<Object>();
    for (Object o : viewer.getCheckedElements()) {
      checked.add(o);
    }
    // The checked rows are read before super.okPressed closes the dialog and disposes the table.
    super.okPressed();
  }

  /**
   * @return The resources checked when the dialog closed with the confirmation button.
   */
  public List getCheckedResources() {
    return checked;
  }
}
