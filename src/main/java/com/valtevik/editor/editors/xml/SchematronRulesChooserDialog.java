/*
 * Asks for a schema URL in a JFace dialog. The URL field can be paired with a file Browse button
 * and with a label that mentions embedded Schematron rules. chooseSchema opens the dialog and,
 * after OK, returns the URL that okPressed resolved, or null. The base location must be set
 * through setBaseLocation or setCandidateLocation before opening, because okPressed resolves
 * relative text against it.
 */
package com.valtevik.editor.editors.xml;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import ro.dalvetec.exml.project.chooser.ExternalSchemaChooser;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * Asks for the schema (and, optionally, the embedded Schematron rules) to validate with: a URL
 * field with a Browse button; relative paths resolve against the document.
 */
public class SchematronRulesChooserDialog extends Dialog implements ExternalSchemaChooser {

  /** Translation support. */
  private static final Translator translator = I18nManager.getTranslator();
  /** <code>true</code> to also offer the embedded rules. */
  private final boolean embeddedRules;
  /** The title. */
  private final String title;
  /** <code>true</code> to let the user browse for files. */
  private final boolean browse;
  /** The document location. */
  private URL baseLocation;
  /** The URL field. */
  private Text urlText;
  /** The chosen schema. */
  private URL schemaURL;

  /**
   * Constructor.
   *
   * @param parentShell The parent shell.
   * @param embeddedRules <code>true</code> to also offer the embedded rules.
   * @param title The title.
   * @param browse <code>true</code> to let the user browse for files.
   */
  public SchematronRulesChooserDialog(Shell parentShell, boolean embeddedRules, String title, boolean browse) {
    super(parentShell);
    this.embeddedRules = embeddedRules;
    this.title = title;
    this.browse = browse;
  }

  /**
   * @param baseLocation The document location.
   */
  public void setBaseLocation(URL baseLocation) {
    this.baseLocation = baseLocation;
  }

  @Override
  public void setCandidateLocation(URL location) {
    // The candidate location offered through ExternalSchemaChooser becomes the base for resolving
    // relative text.
    setBaseLocation(location);
  }

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText(title);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    // The grid has three columns: the label, the field and the Browse button. Without Browse, the
    // embedded-rules label takes the third cell of the first row.
    area.setLayout(new GridLayout(3, false));
    new Label(area, SWT.NONE).setText("URL:");
    urlText = new Text(area, SWT.SINGLE | SWT.BORDER);
    GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
    gd.widthHint = 350;
    urlText.setLayoutData(gd);
    if (browse) {
      Button b = new Button(area, SWT.PUSH);
      b.setText(translator.getString("Browse") + "...");
      b.addListener(SWT.Selection, e -> {
        FileDialog fd = new FileDialog(getShell(), SWT.OPEN);
        String path = fd.open();
        if (path != null) {
          // The file is stored as an absolute file: URI. A spec with its own scheme ignores the
          // base URL, so okPressed leaves it unchanged.
          urlText.setText(new java.io.File(path).toURI().toString());
        }
      });
    }
    if (embeddedRules) {
      Label l = new Label(area, SWT.WRAP);
      l.setText(translator.getString("Embedded_schematron_rules"));
    }
    return area;
  }

  @Override
  protected void okPressed() {
    String text = urlText.getText().trim();
    try {
      schemaURL = text.isEmpty() ? null : (baseLocation != null ? new URL(baseLocation, text) : new URL(text));
    } catch (MalformedURLException e) {
      // Malformed text also gives null, and the dialog still closes with OK, so chooseSchema
      // returns null just as it does for Cancel.
      schemaURL = null;
    }
    // The text is read before super.okPressed closes the dialog and disposes urlText.
    super.okPressed();
  }

  @Override
  public URL chooseSchema() {
    // JFace Dialogs block on open, so open returns only after the dialog closes, once okPressed
    // has set schemaURL.
    return open() == OK ? schemaURL : null;
  }
}
