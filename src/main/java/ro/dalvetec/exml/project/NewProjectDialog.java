package ro.dalvetec.exml.project;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;

import javax.swing.JLabel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.exml.editor.WizardPage;
import ro.dalvetec.ui.EdtRunner;
import ro.dalvetec.ui.FileChooser;
import ro.dalvetec.ui.FileChooserSingleton;
import ro.dalvetec.ui.application.BaseDialog;

/**
 * The dialog used for creating a new XML project.
 */
public final class NewProjectDialog extends BaseDialog {

  /**
   * Class logger.
   */
  private static final Logger logger = LoggerFactory.getLogger(NewProjectDialog.class.getName());
  
  /**
   * Singleton dialog instance.
   */
  private static NewProjectDialog instance;

  /**
   * Project templates chooser panel.
   */
  private NewProjectPanel templateChooser;
  
  /**
   * The associated project controller context.
   */
  private ProjectContext projectContext;
  
  /**
   * Lazily creates one shared dialog. Its panel is reused across shows, which is why showDialog
   * resets it.
   */
  public static NewProjectDialog getInstance() {
    if (instance == null) {
      instance = new NewProjectDialog();
    }
    return instance;
  }

  /**
   * Creates the dialog for choosing the template of the XML project.
   */
  private NewProjectDialog() {
    super(true, 3);
    setTitleTag("New_project");
    setOkButtonText(messages.getString("Create"));

    // The content pane
    Container contentPane = getContentPane();
    contentPane.setLayout(new GridBagLayout());

    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.gridheight = 1;
    gridBagConstraints.weightx = 1;
    gridBagConstraints.weighty = 0;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(0, 0, 0, 0);

    // Populate the content pane
    contentPane.add(
        new JLabel(messages.getString("Choose_a_project_template") + ":"),
        gridBagConstraints);

    // A selection change or a panel state change recomputes the OK state. templateChosen goes
    // straight to doOk, which still requires creation to succeed.
    templateChooser = new NewProjectPanel(
        new WizardPage() {
          @Override
          public void onShow(boolean accepted) {
            updateOkButtonState();
          }
          @Override
          public void finish() {
            doOk();
          }
        },
        new NewProjectDialog.Callback() {
          @Override
          public void onChange() {
            updateOkButtonState();
          }
        });

    // The second row holds the chooser and takes all the extra space.
    gridBagConstraints.gridy++;
    gridBagConstraints.weightx = 1;
    gridBagConstraints.weighty = 1;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.insets.top = 5;
    contentPane.add(templateChooser, gridBagConstraints);

    // The pack sizes and the minimum size are all 500 by 500, so the dialog never packs or shrinks
    // below that.
    setMinimumWidthForPack(500);
    setMinimumHeightForPack(500);
    setMinimumSize(new Dimension(500, 500));
    pack();
  }

  /**
   * Shows the dialog.
   * 
   * @param projectContext The project controller context.
   */
  public void showDialog(ProjectContext projectContext) {
    // The context is replaced on every show; doOk uses the most recent one.
    this.projectContext = projectContext;

    // Reinitialize 
    templateChooser.reset();
    // Reset, reload and select the first template so that state from the previous show does not
    // carry over.
    templateChooser.reloadTemplates();
    templateChooser.selectFirstTemplate();

    String defaultDirectory = null;
    FileChooser fileChooser = FileChooserSingleton.getFileChooserInstance();
    // The file chooser's current directory, set up from the project context, becomes the default
    // project location.
    ro.dalvetec.exml.controllers.FileChooserUtil.initCurrentDirectory(fileChooser, projectContext);
    
    File dir = fileChooser.getCurrentDirectory();
    if (dir != null) {
      try {
        // The canonical path is preferred; the absolute path is used if it cannot be resolved.
        defaultDirectory = dir.getCanonicalPath();
      } catch (IOException e) {
        // Use the absolute path in case on error
        logger.debug(e, e);
        defaultDirectory = dir.getAbsolutePath();
      }
    }
    // Set the default directory for the project
    if (defaultDirectory != null) {
      templateChooser.setProjectDirectory(defaultDirectory);
    }

    // Recomputed here because the reset and reload above changed the panel state.
    updateOkButtonState();
    setVisible(true);
  }

  /**
   * Enables the OK button only if we have a selected template,
   * a valid project name and a valid location.
   */
  private void updateOkButtonState() {
    // All three conditions must hold: a template is selected, the name is valid and the location
    // is valid.
    EdtRunner.runInEdt(() -> {
      setOkButtonEnabled(
          (templateChooser.getSelectedTemplate() != null)
          && templateChooser.isProjectNameValid()
          && templateChooser.hasValidLocation());
    });
  }

  @Override
  public void doOk() {
    // The panel serves as the execution info. The dialog closes only on success; on failure it
    // stays open with the user's entries kept.
    if (ProjectCreator.createProject(templateChooser, projectContext)) {
      super.doOk();
    }
  }

  @Override
  public String getHelpPageID() {
    return "create-new-project";
  }
  
  /**
   * 
   * @return The template chooser.
   */
  NewProjectPanel getTemplateChooser() {
    return templateChooser;
  }
  
  /**
   * Use it when the template chooser state changes.
   */
  interface Callback {
    
    /**
     * Called when the template chooser state changes.
     */
    void onChange();
    
  }
}
