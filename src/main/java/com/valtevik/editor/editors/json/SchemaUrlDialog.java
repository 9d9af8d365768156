/*
 * Shows a dialog with an editable combo for a schema URL and, when browsing is enabled, a Browse
 * button that fills the combo from a file chooser. On OK, the trimmed text is stored for
 * getSchemaURL and recorded in a history map shared by all instances. The history is keyed by
 * historyKey, so dialogs built with the same key offer the same past URLs. setBrowseLocation must
 * be called before Browse is used for a browsed file to come back relative to the document.
 * Otherwise it comes back as an absolute URL.
 */
package com.valtevik.editor.editors.json;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.i18n.I18nManager;

/**
 * Asks for the URL of a schema: an editable field remembering the last URLs (under an option
 * key), with a Browse button filtered on the schema extensions. A file browsed next to the
 * document is given relative to it.
 */
public class SchemaUrlDialog extends Dialog {

  /** The title. */
  private final String title;
  /** The OK button label. */
  private final String okLabel;
  /** The field label. */
  private final String fieldLabel;
  /** The key of the remembered URLs. */
  private final String historyKey;
  /** The file filters of Browse. */
  private final String[] filter;
  /** The remembered URLs (kept while the program runs). */
  private static final java.util.Map<String, java.util.List<String>> HISTORY = new java.util.HashMap<>();
  /** The document location. */
  private URL browseLocation;
  /** The URL field. */
  private Combo urlCombo;
  /** The chosen URL. */
  private String schemaURL;

  /**
   * Constructor.
   *
   * @param parentShell The parent shell.
   * @param title The title.
   * @param okLabel The OK button label.
   * @param fieldLabel The field label.
   * @param historyKey The key of the remembered URLs.
   * @param filter The file filters of Browse.
   * @param helpId The help topic, -1 for none.
   * @param multiple <code>true</code> to accept several URLs.
   * @param browse <code>true</code> to show Browse.
   */
  public SchemaUrlDialog(Shell parentShell, String title, String okLabel, String fieldLabel, String historyKey,
      String[] filter, int helpId, boolean multiple, boolean browse) {
    super(parentShell);
    this.title = title;
    this.okLabel = okLabel;
    this.fieldLabel = fieldLabel;
    this.historyKey = historyKey;
    // Storing null when browse is false is what removes the Browse button and the third layout
    // column in createDialogArea.
    this.filter = browse ? filter : null;
  }

  /**
   * @param browseLocation The document location.
   */
  public void setBrowseLocation(URL browseLocation) {
    this.browseLocation = browseLocation;
  }

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText(title);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    // The grid has three columns (label, combo, Browse) when there are filters, and two otherwise.
    area.setLayout(new GridLayout(filter != null ? 3 : 2, false));
    new Label(area, SWT.NONE).setText(fieldLabel);
    urlCombo = new Combo(area, SWT.DROP_DOWN);
    GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
    gd.widthHint = 350;
    urlCombo.setLayoutData(gd);
    // The items are copied from the shared history in its stored order, most recent first. A key
    // never confirmed with OK has no entry, and the combo starts empty.
    java.util.List<String> history = HISTORY.get(historyKey);
    if (history != null) {
      urlCombo.setItems(history.toArray(new String[0]));
    }
    if (filter != null) {
      Button b = new Button(area, SWT.PUSH);
      b.setText(I18nManager.getTranslator().getString("Browse") + "...");
      b.addListener(SWT.Selection, e -> {
        FileDialog fd = new FileDialog(getShell(), SWT.OPEN);
        fd.setFilterExtensions(filter);
        String path = fd.open();
        if (path != null) {
          // A cancelled file chooser returns null and leaves the combo text unchanged.
          urlCombo.setText(toRelative(new File(path)));
        }
      });
    }
    return area;
  }

  /**
   * @return The file as a URL relative to the document, or absolute.
   */
  private String toRelative(File file) {
    try {
      URL url = file.toURI().toURL();
      // With no document location the file URL is returned absolute, for example file:/tmp/a.json.
      return browseLocation != null ? URLUtil.makeRelative(browseLocation, url) : url.toExternalForm();
    } catch (MalformedURLException e) {
      // Falls back to the plain file path when the file cannot be turned into a URL.
      return file.getAbsolutePath();
    }
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    super.createButtonsForButtonBar(parent);
    getButton(OK).setText(okLabel);
  }

  @Override
  protected void okPressed() {
    // Read here, before super.okPressed closes the dialog and disposes the combo, because the
    // widget cannot be read afterwards.
    schemaURL = urlCombo.getText().trim();
    // Blank input is returned as an empty string but is never added to the history.
    if (!schemaURL.isEmpty()) {
      java.util.List<String> history = HISTORY.computeIfAbsent(historyKey, k -> new java.util.ArrayList<>());
      // Removing first and then inserting at the front keeps each URL once, moved to the top. With
      // history [b, a] and a chosen again, it becomes [a, b].
      history.remove(schemaURL);
      history.add(0, schemaURL);
    }
    super.okPressed();
  }

  /**
   * @return The URL typed or chosen, empty when none was given, <code>null</code> before OK.
   */
  public String getSchemaURL() {
    return schemaURL;
  }
}
