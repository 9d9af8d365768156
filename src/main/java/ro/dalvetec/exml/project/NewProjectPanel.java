package ro.dalvetec.exml.project;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.TreePath;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.editor.EditorTemplate;
import ro.dalvetec.exml.editor.SearchFieldFactory;
import ro.dalvetec.exml.editor.WizardPage;
import ro.dalvetec.exml.editor.template.TemplateIconPanel;
import ro.dalvetec.exml.editor.template.TemplateTree;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.template.ProjectTemplate;
import ro.dalvetec.template.SimpleEditorTemplate;
import ro.dalvetec.ui.ApplicationTextField;
import ro.dalvetec.ui.DirectoryChooser;
import ro.dalvetec.ui.EdtRunner;
import ro.dalvetec.ui.Icons;
import ro.dalvetec.ui.NameValidator;
import ro.dalvetec.ui.SearchField;
import ro.dalvetec.ui.Validator;
import ro.dalvetec.ui.application.BorderUtil;
import ro.dalvetec.ui.application.ScrollPanel;
import ro.dalvetec.ui.application.action.ActionItem2;
import ro.dalvetec.ui.toolbar.ButtonBar;
import ro.dalvetec.ui.toolbar.ToolBarBuilder;
import ro.dalvetec.ui.theme.ColorConverter;
import ro.dalvetec.ui.theme.ThemeManager;

/**
 * Panel allowing the user to choose the template and options for the new project.
 */
public class NewProjectPanel extends JPanel implements WizardPage, ProjectInfoProvider {

  /** Message i18n **/
  protected final static Translator messages = I18nManager.getInstance();

  /**
   * Panel with the selected template details.
   */
  private JPanel detailsPanel;

  /**
   * The panel containing the search field and the filter buttons.
   */
  private SearchField filterPanel;

  /**
   * The project name input.
   */
  private ApplicationTextField projectNameField;

  /**
   * The project directory path text field.
   */
  private ApplicationTextField projectDirField;

  /**
   * Checkbox for choosing if a subdirectory named after the project file is created.
   */
  private JCheckBox subdirCheckBox;

  /**
   * Label showing the path to the future .xpr file.
   */
  private JLabel projectFileLabel;

  /**
   * The selected template file path
   */
  private String templateFilePath;

  /**
   * Tree containing the templates.
   */
  private TemplateTree templateTree;

  /**
   * The panel displaying the selected template details.
   */
  private TemplateIconPanel templateInfoPanel;

  /**
   * These are shared static instances. Both colours are read from the theme once, at class load.
   */
  private static final Validator nameValidator = new NameValidator();
  private static final Color errorColor = ColorConverter.fromRgbArray(ThemeManager.getInstance().getErrorColor());
  private static final Color defaultColor = ColorConverter.fromRgbArray(ThemeManager.getInstance().getTextForegroundColor());

  /**
   * WizardPage wrapper.
   */
  private WizardPage ownerListener;

  /**
   * Notified of changes in the panel (name, destination directory, selected template,...)
   */
  private NewProjectDialog.Callback changeListener;

  /*
   * The expand editor variables include/exclude filters of the selected project template.
   */
  private String includeFilter;
  private String excludeFilter;

  /**
   * @param ownerListener   Owner of this new project panel.
   * @param changeListener  The object to be notified of panel changes.
   */
  public NewProjectPanel(WizardPage ownerListener, NewProjectDialog.Callback changeListener) {
    // Both fields are assigned before initLayout because the document listeners registered there
    // call changeListener.
    this.ownerListener = ownerListener;
    this.changeListener = changeListener;
    initLayout();
  }

  /**
   * Initialise the layout.
   */
  private void initLayout() {
    setLayout(new GridBagLayout());
    // This must come before the first add, because it creates both filterPanel and templateTree.
    createTemplateTree();

    GridBagConstraints constrs = new GridBagConstraints();

    // Add the filter panel
    constrs.gridx = 0;
    constrs.gridy = 0;
    constrs.weightx = 1;

    // Rows: the filter is row 0, the tree row 1, and the details panel row 2.
    constrs.insets.bottom = 5;
    constrs.fill = GridBagConstraints.HORIZONTAL;
    add(filterPanel, constrs);

    // Add the tree
    constrs.gridy ++;
    // Only the tree row has vertical weight, so any extra height goes to the tree.
    constrs.weighty = 1;
    constrs.fill = GridBagConstraints.BOTH;
    constrs.insets.bottom = 10;
    add(new ScrollPanel(templateTree), constrs);

    // Add the name/project folder editor
    createDetailsPanel();
    constrs.gridy ++;
    constrs.weightx = 1;
    constrs.weighty = 0;
    constrs.fill = GridBagConstraints.HORIZONTAL;
    constrs.insets.bottom = 0;
    add(detailsPanel, constrs);
  }

  /**
   * Create the template tree.
   */
  private void createTemplateTree() {
    templateTree = new TemplateTree(this, 128);
    templateTree.setBorder(BorderUtil.createBorder());
    filterPanel = SearchFieldFactory.create(templateTree, this, this);
  }

  /**
   * Create the details panel.
   */
  private void createDetailsPanel() {
    detailsPanel = new JPanel(new GridBagLayout());

    templateInfoPanel = new TemplateIconPanel();

    GridBagConstraints gridBagConstraints = new GridBagConstraints();

    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    // The template info spans all three columns: label, field and browse button.
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.insets.right = 5;
    gridBagConstraints.insets.bottom = 15;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    detailsPanel.add(templateInfoPanel, gridBagConstraints);

    // The project file name editor.
    JLabel projectFileNameLabel = new JLabel(messages.getString("Project_file_name") + ":");

    gridBagConstraints.gridy ++;
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.insets.right = 5;
    gridBagConstraints.insets.bottom = 5;
    detailsPanel.add(projectFileNameLabel, gridBagConstraints);

    projectNameField = new ApplicationTextField();
    projectNameField.getDocument().addDocumentListener(new DocumentListener() {

      @Override
      public void removeUpdate(DocumentEvent e) {
        updateNameFeedback();
      }

      @Override
      public void insertUpdate(DocumentEvent e) {
        updateNameFeedback();
      }

      // This reports only attribute changes. Text edits arrive through insertUpdate and
      // removeUpdate.
      @Override
      public void changedUpdate(DocumentEvent e) {
      }

      private void updateNameFeedback() {
        // A null result means the name is valid. Otherwise the returned message becomes the
        // tooltip.
        String result = nameValidator.validate(projectNameField.getText());
        if (result != null) {
          projectNameField.setForeground(errorColor);
          projectNameField.setToolTipText(result);
        } else {
          projectNameField.setForeground(defaultColor);
          projectNameField.setToolTipText(null);
        }

        // The owner is notified on every edit, including invalid names. Typing is never blocked.
        changeListener.onChange();
        updateProjectFilePreview();
      }
    });
    projectNameField.setWidthLimit(300);

    gridBagConstraints.gridx ++;
    gridBagConstraints.insets.right = 0;
    gridBagConstraints.weightx = 1;
    // The name field spans the field column and the button column, since its row has no button.
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    detailsPanel.add(projectNameField, gridBagConstraints);

    projectFileNameLabel.setLabelFor(projectNameField);

    // Project dir path
    JLabel projectDirLabel = new JLabel(messages.getString("Project_directory") + ":");

    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy ++;
    // Width drops back to one column so the browse button fits in the third column of this row.
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.weightx = 0;
    gridBagConstraints.insets.right = 5;
    gridBagConstraints.insets.bottom = 0;
    detailsPanel.add(projectDirLabel, gridBagConstraints);

    projectDirField = new ApplicationTextField();
    projectDirField.getDocument().addDocumentListener(new DocumentListener() {

      @Override
      public void removeUpdate(DocumentEvent e) {
        updateDirectoryState();
      }

      @Override
      public void insertUpdate(DocumentEvent e) {
        updateDirectoryState();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        // no-op
      }

      private void updateDirectoryState() {
        changeListener.onChange();
        updateProjectFilePreview();
      }
    });
    projectDirField.setWidthLimit(300);

    gridBagConstraints.gridx ++;
    gridBagConstraints.weightx = 1;
    gridBagConstraints.weighty = 0;
    gridBagConstraints.insets.right = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    detailsPanel.add(projectDirField, gridBagConstraints);

    projectDirLabel.setLabelFor(projectDirField);

    // Browse button
    ActionItem2 browseAction = new ActionItem2(messages.getString("Browse"), Icons.getIcon("/images/Open16.png"),
        null, "Browse_for_local_directory") {
      @Override
      protected void exe(ActionEvent e) {
        DirectoryChooser fileChooser = DirectoryChooser.create();
        fileChooser.setTitle(actionMessages.getString("Project_directory"));
        // For empty or relative text this passes null. For an absolute path it passes the nearest
        // existing ancestor.
        fileChooser.setInitialDirectory(toExistingDirectory(projectDirField.getText().trim()));
        File selectedFile = fileChooser.chooseDirectory();
        if (selectedFile != null) {
          // Setting the text fires the directory listener, which refreshes the preview and
          // notifies the owner.
          projectDirField.setText(selectedFile.toString());
        }
      }
    };

    gridBagConstraints.gridx ++;
    gridBagConstraints.weightx = 0;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    ToolBarBuilder builder = new ToolBarBuilder(null);
    builder.addAction(browseAction);
    ButtonBar buttonBar = new ButtonBar(0, builder.build());
    detailsPanel.add(buttonBar, gridBagConstraints);

    subdirCheckBox = new JCheckBox(messages.getString("Create_subdirectory_with_same_name_as_project_file"));
    // The initial state comes from options. The listener below writes each toggle back at once,
    // not on finish.
    subdirCheckBox.setSelected(Options.getInstance().getBooleanProperty("new.project.create.subdir.named.after.project.file"));

    subdirCheckBox.addActionListener(e -> {
      // Remember user choice on the fly
      Options.getInstance().setBooleanProperty("new.project.create.subdir.named.after.project.file", subdirCheckBox.isSelected());
      updateProjectFilePreview();
    });

    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy ++;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.weightx = 1;
    gridBagConstraints.weighty = 0;
    // The insets object is shared across adds, so each change carries over to later rows. Here
    // right and bottom are 0 from earlier rows.
    gridBagConstraints.insets.top = 3;
    detailsPanel.add(subdirCheckBox, gridBagConstraints);

    projectFileLabel = new JLabel();

    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy ++;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.weightx = 1;
    // The last row takes the vertical weight, which keeps the rows above packed at the top.
    gridBagConstraints.weighty = 1;
    gridBagConstraints.insets.left = 5;
    gridBagConstraints.insets.top = 15;
    gridBagConstraints.insets.bottom = 7;
    detailsPanel.add(projectFileLabel, gridBagConstraints);
  }

  /**
   * The preview goes through getProjectDirectory, so it includes the subdirectory. For directory
   * "/work" and name "demo", it shows "/work/demo/demo.xpr" when the box is checked and
   * "/work/demo.xpr" when it is not.
   */
  private void updateProjectFilePreview() {
    String projectDir = getProjectDirectory();
    String name = projectNameField.getText();

    // If either the trimmed directory or the name is empty, the preview is cleared rather than
    // showing a partial path.
    if (projectDir.isEmpty() || name.isEmpty()) {
      projectFileLabel.setText("");
      return;
    }

    //just point to the "<projectDir>/<projectName>.xpr" file; no need for File.exists()
    File projectFile = new File(projectDir, name + ".xpr");
    projectFileLabel.setText(projectFile.getPath());
  }

  @Override
  public void finish() {
    // Both checks run again here because the fields only show feedback and never stop input.
    if (isProjectNameValid() && hasValidLocation()) {
      ownerListener.finish();
    } else {
      Application.getInstance().showErrorMessage(
          messages.getString("Cannot_create_project") + " "
          + messages.getString("Check_project_name_and_dir_path"));
    }
  }

  @Override
  public void onShow(boolean visible) {
    // The filters are reset on every show. They stay null when the page is hidden or the selection
    // is not a project template.
    includeFilter = null;
    excludeFilter = null;

    if(visible) {
      EditorTemplate editorTemplate = getSelectedTemplate();
      boolean hasSelection = editorTemplate != null;
      if(hasSelection) {
        if(editorTemplate instanceof ProjectTemplate) {
          ProjectTemplate projTemplate = (ProjectTemplate)editorTemplate;
          templateFilePath = ProjectCreator.findProjectFileName(projTemplate);

          // keep the custom expand variables filters of the template
          includeFilter = projTemplate.getExpandEdVarsIncludeFilter();
          excludeFilter = projTemplate.getExpandEdVarsExcludeFilter();
        }

        updateProjectNameFromTemplate(editorTemplate);
        templateInfoPanel.setTemplate(editorTemplate);
        // Scrolling is deferred so it runs after the current event has been handled.
        EdtRunner.invokeLater(() -> templateTree.scrollPathToVisible(templateTree.getSelectionPath()));
      }
      // Details are shown only when a template node is selected.
      detailsPanel.setVisible(hasSelection);
    } else {
      detailsPanel.setVisible(false);
    }
    ownerListener.onShow(visible);
  }

  /**
   * Update the new project name from the selected template.
   * @param editorTemplate  The current editor template selected in the template tree.
   */
  private void updateProjectNameFromTemplate(EditorTemplate editorTemplate) {
    String projectName = "";

    if (editorTemplate instanceof ProjectTemplate) {
      // Update the project name from the selected template.
      if (templateFilePath == null) {
        ProjectTemplate projTpl = (ProjectTemplate) editorTemplate;
        projectName = projTpl.getTemplateFile().getName();
      } else {
        projectName = templateFilePath;
        // Only '/' counts as a separator. For example, "dir/sample.xpr" gives "sample.xpr", and
        // removeExtension below turns that into "sample".
        int lastDirSep = projectName.lastIndexOf('/');
        if (lastDirSep != -1) {
          projectName = projectName.substring(lastDirSep + 1);
        }
      }
    } else if (editorTemplate instanceof SimpleEditorTemplate) {
      projectName = "newProject";
    }
    final String _projectName = projectName;
    // Setting the text later fires the name listeners, which validate the name, notify the owner
    // and refresh the preview.
    EdtRunner.invokeLater(() -> projectNameField.setText(URLUtil.removeExtension(_projectName)));
  }

  /**
   * Reloads the templates.
   */
  void reloadTemplates() {
    templateTree.reload();
  }

  /**
   * Selects the first template.
   */
  void selectFirstTemplate() {
    // After the loop, i is the first visible row holding a template, or the row count if there is
    // none. In that case the selection is left unchanged.
    int i = 0;
    for (; i < templateTree.getRowCount(); i++) {
      TreePath elem = templateTree.getPathForRow(i);
      if (elem.getLastPathComponent() instanceof EditorTemplate) {
        break;
      }
    }
    if (i < templateTree.getRowCount()) {
      templateTree.setSelectionInterval(i, i);
    }
  }

  /**
   * Resets the panel.
   */
  public void reset() {
    filterPanel.setSearchEnabled(true);
    filterPanel.clear();
    filterPanel.setHint(messages.getString("Filter_hint"));
    templateTree.filter("", true);
    templateTree.setFilterEnabled(false);
    // Only the directory is cleared. The name is refilled from the template selection.
    projectDirField.setText("");
  }

  /**
   * Validates the current project name.
   * @return true if the name is valid
   */
  public boolean isProjectNameValid() {
    String name = getProjectName();
    // The untrimmed text is what gets validated. Null, empty and rejected names all fail.
    return name != null && !name.isEmpty() && nameValidator.validate(name) == null;
  }

  /**
   * Returns true if a valid location directory was set
   * @return true if a valid location directory was set
   */
  public boolean hasValidLocation() {
    String loc = getProjectDirectory();
    // Only emptiness is checked; the directory does not have to exist.
    return loc != null && !loc.isEmpty();
  }

  // ------ Getters ---------

  /**
   * Returns the selected template, or {@code null} if there is no selected template.
   */
  @Override
  public EditorTemplate getSelectedTemplate() {
    EditorTemplate result = null;
    TreePath selectionPath = templateTree.getSelectionPath();
    if (selectionPath != null && selectionPath.getLastPathComponent() instanceof EditorTemplate) {
      result = (EditorTemplate) selectionPath.getLastPathComponent();
    }
    return result;
  }

  /**
   * Returns the project name.
   *
   * @return name of a project
   * */
  @Override
  public String getProjectName() {
    return projectNameField.getText();
  }

  /**
   * Returns the new project directory.
   * @return The project directory.
   */
  @Override
  public String getProjectDirectory() {
    String projectDir = projectDirField.getText().trim();

    //projDir plus a subfolder named after the project when applicable
    String projectName = projectNameField.getText().trim();
    // The null guard covers calls made before createDetailsPanel creates the checkbox. For
    // directory "/work" and name "demo" with the box checked, this returns "/work/demo". With an
    // empty name, it returns "/work".
    if(subdirCheckBox != null && subdirCheckBox.isSelected() && !projectName.isEmpty() && !projectDir.isEmpty()) {
      File projectAbsDir = new File(projectDir, projectName);
      return projectAbsDir.getPath();
    }

    return projectDir;
  }

  /**
   * Returns the selected template path.
   */
  @Override
  public String getTemplateFilePath() {
    return templateFilePath;
  }

  // ------ Setters ---------

  /**
   * Updates the project name field.
   */
  void setProjectName(String projectName) {
    projectNameField.setText(projectName);
  }

  /**
   * @param currentDirPath  the current directory used in a browse dialog.
   * @return the established existing directory starting from the current value or {@code null} if the path is not absolute
   *     or does not point to any existing directory.
   */
  static File toExistingDirectory(String currentDirPath) {
    File currentDir = null;
    // An empty path gives null. An absolute path walks up to its nearest existing directory, so
    // "/a/missing/x" gives "/a" when "/a" exists, or null past the root. A relative path gives
    // null.
    if( ! currentDirPath.isEmpty()) {
      currentDir = new File(currentDirPath);
      if(currentDir.isAbsolute()) {
        while(currentDir != null && currentDir.isDirectory() == false) {
          currentDir = currentDir.getParentFile();
        }
      } else {
       currentDir = null;
      }
    }
    return currentDir;
  }

  /**
   * Updates the new project directory.
   * @param projectDir The project directory path.
   */
  void setProjectDirectory(String projectDir) {
    projectDirField.setText(projectDir);
  }

  /**
   * @return The tree containing the templates.
   */
  TemplateTree getTemplateTree() {
    return templateTree;
  }

  /**
   * @return The checkbox "Create subdirectory with same name as project file"
   */
  JCheckBox getSubdirCheckBox() {
    return subdirCheckBox;
  }

  /**
   * @return the path shown for the future project file
   */
  String getProjectFilePreviewText() {
    return projectFileLabel.getText();
  }

  /**
   * @return The panel containing the search field and the filter buttons.
   */
  SearchField getFilterPanel() {
    return filterPanel;
  }

  /**
   * @return Panel with the selected template details.
   */
  JPanel getDetailsPanel() {
    return detailsPanel;
  }

  /**
   * @return The include filter of the selected project template.
   */
  public String getIncludeFilter() {
    return includeFilter;
  }

  /**
   * @return The exclude filter of the selected project template.
   */
  public String getExcludeFilter() {
    return excludeFilter;
  }
}
