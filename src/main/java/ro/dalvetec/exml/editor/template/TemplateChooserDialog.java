package ro.dalvetec.exml.editor.template;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.TreeSelectionModel;

import ro.dalvetec.exml.controllers.aiprompt.AiNewFileSupport;
import ro.dalvetec.exml.editor.EditorTemplate;
import ro.dalvetec.template.BuiltInTemplateManager;
import ro.dalvetec.ui.application.BaseDialog;

/**
 * The new document dialog: the templates as a tree, the name of the file to create and, for
 * topics, the document title and ID.
 */
public class TemplateChooserDialog extends BaseDialog implements TemplateContext {

  /**
   * The templates.
   */
  private final TemplateTreeModel model;

  /**
   * The templates tree.
   */
  private final JTree tree;

  /**
   * The file name.
   */
  private final JTextField fileNameField = new JTextField(30);

  /**
   * The document title.
   */
  private final JTextField titleField = new JTextField(30);

  /**
   * The document ID.
   */
  private final JTextField idField = new JTextField(30);

  /**
   * Shows the selected template.
   */
  private final TemplateIconPanel iconPanel = new TemplateIconPanel();

  /**
   * The previously selected template, for the file name suffix.
   */
  private EditorTemplate previousTemplate;

  /**
   * The folder where the file is created, <code>null</code> if not known.
   */
  private File baseFolder;

  /**
   * The type of the node the new file is referred from.
   */
  private int nodeType;

  /**
   * What happens to the dialog after the file is created.
   */
  private int closeMode;

  /**
   * <code>true</code> once the user edited the ID.
   */
  private boolean idEdited;

  /**
   * Constructor.
   *
   * @param mode The templates mode.
   */
  protected TemplateChooserDialog(int mode) {
    super(true, OK_BUTTON | CANCEL_BUTTON);
    setTitle(messages.getString("New"));
    model = new TemplateTreeModel(mode);
    tree = new JTree(model);
    tree.setRootVisible(false);
    tree.setShowsRootHandles(true);
    tree.setCellRenderer(new TemplateTreeCellRenderer());
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    tree.addTreeSelectionListener(e -> templateSelected());

    fileNameField.setText("untitled");
    fileNameField.getDocument().addDocumentListener(new FieldListener(this::updateOkButton));
    titleField.getDocument().addDocumentListener(new FieldListener(this::titleChanged));
    idField.getDocument().addDocumentListener(new FieldListener(() -> idEdited = true));

    JPanel fields = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(5, 0, 0, 5);
    c.anchor = GridBagConstraints.WEST;
    c.gridwidth = 2;
    fields.add(iconPanel, c);
    c.gridwidth = 1;
    addRow(fields, c, 1, messages.getString("File_name"), fileNameField);
    addRow(fields, c, 2, messages.getString("Title"), titleField);
    addRow(fields, c, 3, messages.getString("ID"), idField);

    JScrollPane scroll = new JScrollPane(tree);
    scroll.setPreferredSize(new Dimension(450, 350));
    JPanel content = new JPanel(new BorderLayout());
    // With the AI service, a prompt for the new file goes under the templates.
    content.add(AiNewFileSupport.wrapWithPromptPanel(scroll, 350, 100, "", null), BorderLayout.CENTER);
    content.add(fields, BorderLayout.SOUTH);
    getContentPane().add(content, BorderLayout.CENTER);
    setOkButtonEnabled(false);
    pack();
  }

  /**
   * Adds a label and a field on a row.
   */
  private static void addRow(JPanel panel, GridBagConstraints c, int row, String label, JTextField field) {
    c.gridy = row;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    panel.add(new JLabel(label), c);
    c.gridx = 1;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    panel.add(field, c);
  }

  /**
   * @return A new dialog over the templates for new documents.
   */
  public static TemplateChooserDialog create() {
    return new TemplateChooserDialog(BuiltInTemplateManager.SHOW_DEFAULTS);
  }

  /**
   * @return A new dialog over the templates for new documents.
   */
  public static TemplateChooserDialog createDialog() {
    return create();
  }

  /**
   * Shows the templates of a mode for a file created in a folder, and waits for the user.
   *
   * @param mode The templates mode.
   * @param folder The folder where the file is created.
   */
  public void setup(int mode, File folder) {
    model.setMode(mode);
    this.baseFolder = folder;
    showDialog();
  }

  /**
   * Shows the dialog and waits for the user.
   *
   * @return The result: {@link #RESULT_OK} or {@link #RESULT_CANCEL}.
   */
  public int showDialog() {
    updateOkButton();
    setVisible(true);
    return getResult();
  }

  /**
   * A template was selected: the file name takes its prefix and suffix.
   */
  private void templateSelected() {
    EditorTemplate selected = getSelectedTemplate();
    iconPanel.setTemplate(selected);
    if (selected != null) {
      fileNameField.setText(TemplateUtil.convertFileName(previousTemplate, selected, fileNameField.getText()));
      previousTemplate = selected;
    }
    updateOkButton();
  }

  /**
   * The title changed: the ID follows it until the user edits the ID.
   */
  private void titleChanged() {
    if (!idEdited) {
      String id = titleField.getText().trim().toLowerCase().replaceAll("[^\\p{L}\\p{N}_.-]+", "_");
      idField.setText(id);
      idEdited = false;
    }
  }

  /**
   * OK is enabled for a template and a file name.
   */
  private void updateOkButton() {
    setOkButtonEnabled(getSelectedTemplate() != null && !fileNameField.getText().trim().isEmpty());
  }

  /**
   * @return The selected template, <code>null</code> if none.
   */
  public EditorTemplate getSelectedTemplate() {
    Object selected = tree.getLastSelectedPathComponent();
    return selected instanceof EditorTemplate ? (EditorTemplate) selected : null;
  }

  /**
   * @return The name of the file to create; the extension of the selected template is added to a
   *         name typed without one.
   */
  public String getFileName() {
    String name = fileNameField.getText().trim();
    EditorTemplate selected = getSelectedTemplate();
    if (selected != null && selected.getExtension() != null && !selected.getExtension().isEmpty()
        && !name.isEmpty() && name.indexOf('.') == -1) {
      name += "." + selected.getExtension();
    }
    return name;
  }

  /**
   * @param fileName The name of the file to create.
   */
  public void setFileName(String fileName) {
    fileNameField.setText(fileName);
  }

  /**
   * @return The document title.
   */
  public String getDocumentTitle() {
    return titleField.getText();
  }

  /**
   * @return The document ID.
   */
  public String getDocumentId() {
    return idField.getText();
  }

  /**
   * @param titleHint The title proposed for the document.
   */
  public void setTitleHint(String titleHint) {
    titleField.setText(titleHint);
  }

  /**
   * @param nodeType The kinds of templates offered for the node the new file is referred from
   *                 ({@link BuiltInTemplateManager} SHOW_ flags).
   */
  public void setNodeType(int nodeType) {
    this.nodeType = nodeType;
    model.setMode(nodeType);
  }

  /**
   * @return The type of the node the new file is referred from.
   */
  public int getNodeType() {
    return nodeType;
  }

  /**
   * @param closeMode What happens to the dialog after the file is created.
   */
  public void setCloseMode(int closeMode) {
    this.closeMode = closeMode;
  }

  /**
   * @return What happens to the dialog after the file is created.
   */
  public int getCloseMode() {
    return closeMode;
  }

  /**
   * @return The folder where the file is created, <code>null</code> if not known.
   */
  public File getBaseFolder() {
    return baseFolder;
  }

  @Override
  public String getCurrentName() {
    return getFileName();
  }

  @Override
  public EditorTemplate getCurrentTemplate() {
    return getSelectedTemplate();
  }

  /**
   * The title of the new document, as the name suggesters read it.
   */
  @Override
  public String getBaseLocation() {
    return getDocumentTitle();
  }

  /**
   * The ID of the new document, as the name suggesters read it.
   */
  @Override
  public String getSourceLocation() {
    return getDocumentId();
  }

  /**
   * Runs an action on each change of a text field.
   */
  private static final class FieldListener implements DocumentListener {
    private final Runnable action;

    FieldListener(Runnable action) {
      this.action = action;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
      action.run();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
      action.run();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
      action.run();
    }
  }
}
