package ro.dalvetec.exml.editor.xmleditor.transform.dita.publishing.templates.dialogs;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ui.application.ComponentInsets;
import ro.dalvetec.ui.application.BaseDialog;
import ro.dalvetec.ui.DirectoryFileChooser;
import ro.dalvetec.ui.PathTextField;
import ro.dalvetec.util.SimpleFileFilter;
import ro.dalvetec.util.editorvars.EditorVariables;

/**
 * Single dialog for picking a custom publishing template file. The chosen path is read back
 * through getTemplatePath only after the dialog is confirmed.
 */
public final class CustomTemplateDialog extends BaseDialog implements TemplateDialog {

  private final DirectoryFileChooser fileChooser;

  private static final String TEMPLATE_KEY = "Webhelp.custom.template";

  private static CustomTemplateDialog instance;

  /**
   * Gets the unique instance of this class.
   *
   * @return the unique instance
   */
  public static CustomTemplateDialog getInstance() {
    // Created on first use and then reused, so the last path stays in the field between showings.
    if (instance == null) {
      instance = new CustomTemplateDialog();
    }
    return instance;
  }

  /**
   * Creates a new dialog to choose a custom publishing template file
   * (an "opt" or "zip" file). The OK button is enabled only while a path is set.
   */
  private CustomTemplateDialog() {
    super(true, OK_BUTTON | CANCEL_BUTTON);
    setTitle(messages.getString("Choose_custom_publishing_template"),
        "Choose_custom_publishing_template");

    // Setup UI
    final JPanel panel = new JPanel(new GridBagLayout());
    final GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = ComponentInsets.getLabelInsets();

    panel.add(new JLabel(messages.getString("Template_file") + ":"), c);

    c.gridx++;
    c.weightx = 1.0;
    c.insets = ComponentInsets.getFieldInsets();
    c.fill = GridBagConstraints.HORIZONTAL;

    final SimpleFileFilter filter = new SimpleFileFilter(new String[] {"opt", "zip"},
        messages.getString("Oxygen_publishing_template"));
    fileChooser = new DirectoryFileChooser(
        false,
        true,
        false,
        55,
        new SimpleFileFilter[] {filter},
        TEMPLATE_KEY
    );
    final JButton okButton = getOkButton();
    final PathTextField pathField = fileChooser.getPathField();
    // Each handler checks only the change its edit can cause. Removing text can leave the field
    // blank, and inserting text can make a blank field non-blank. Whitespace-only text counts as
    // empty.
    pathField.getDocument().addDocumentListener(new DocumentListener() {

      @Override
      public void removeUpdate(final DocumentEvent e) {
        if (okButton.isEnabled()) {
          final String path = pathField.getText();
          if (path == null || path.trim().isEmpty()) {
            okButton.setEnabled(false);
          }
        }
      }

      @Override
      public void insertUpdate(final DocumentEvent e) {
        if (!okButton.isEnabled()) {
          final String path = pathField.getText();
          if (path != null && !path.trim().isEmpty()) {
            okButton.setEnabled(true);
          }
        }
      }

      // Only attribute changes arrive here, and they never change the text, so the OK state is
      // left as it is.
      @Override
      public void changedUpdate(final DocumentEvent e) {
      }

    });
    // The listener only reacts to later edits, so the starting state comes from the chooser's
    // current file.
    getOkButton().setEnabled(fileChooser.getFile() != null);
    panel.add(fileChooser, c);

    getContentPane().add(panel, BorderLayout.NORTH);

    setMinimumWidthForPack(400);
    pack();
  }

  @Override
  public String getHelpPageID() {
    return null;
  }

  @Override
  public void setTemplatePath(final String path) {
    fileChooser.setPath(path);
  }

  @Override
  public String getTemplatePath() {
    String path = null;
    // The path is returned only when the result is OK. Otherwise null is returned, even if the
    // field holds text.
    if (getResult() == RESULT_OK) {
      path = fileChooser.getPath();
    }
    return path;
  }

  @Override
  public void showDialog() {
    // Recomputed on every showing so the picker follows the latest path and the current project.
    fileChooser.setInitialDirectory(getDefaultDirectory());
    setVisible(true);
  }

  /**
   * Gets the directory to be shown when the file picker is opened.
   * @return The parent directory of the current template file or of the current project file, or null.
   */
  File getDefaultDirectory() {
    // look in the current value to see where the last template was reported
    final String current = fileChooser.getPathField().getText();

    if (current != null && !current.trim().isEmpty()) {
      // Editor variables in the stored path are expanded before the disk is checked. If the result
      // is null, the search falls back to the project.
      final String expanded = EditorVariables.expandEditorVariablesAsFilePath(current, null);
      if (expanded != null) {
        final File file = new File(expanded);
        // The file must exist. A typed path that is not on disk falls through to the project
        // directory.
        if (file.exists()) {
          final File parent = file.getParentFile();
          if (parent != null && parent.isDirectory()) {
            return parent;
          }
        }
      }
    }

    // look for the directory of the current project file
    final URL context = EditorVariables.getCurrentProjectURL(null);
    if (context != null) {
      // The parent of the canonical project file is its folder. If neither lookup succeeds, null
      // is returned.
      final File projectDir = URLUtil.getCanonicalFileFromFileUrl(context);
      if (projectDir != null) {
        final File parent = projectDir.getParentFile();
        if (parent != null && parent.isDirectory()) {
          return parent;
        }
      }
    }

    return null;
  }

}
