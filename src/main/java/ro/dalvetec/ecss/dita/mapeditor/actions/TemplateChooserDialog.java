package ro.dalvetec.ecss.dita.mapeditor.actions;

import java.awt.Dimension;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import ro.dalvetec.exml.editor.EditorTemplate;
import ro.dalvetec.exml.editor.TemplateDialogListener;
import ro.dalvetec.exml.editor.template.TemplateOptions;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.template.RecentlyUsedEditorTemplates;
import ro.dalvetec.template.TemplateUtil;
import ro.dalvetec.ui.application.BaseDialog;

/**
 * Template dialog with templates filter from map extension templates.
 */
public final class TemplateChooserDialog extends BaseDialog implements TemplateDialogListener {
  /**
   * Default mode.
   */
  public static final int DEFAULT_MODE = 0;

  /**
   * Single instance of this dialog.
   */
  private static TemplateChooserDialog instance = null;

  /**
   * Template panel.
   */
  private TemplatePanel templatePanel;
  
  /**
   * Title key for dialog. 
   */
  private static final String TITLE_KEY = "Choose_a_file_template";

  /**
   * Constructor.
   * 
   * @param modal Modal.
   * @param mode Mode.
   */
  private TemplateChooserDialog(boolean modal, int mode) {
    super(modal, mode);

    setMinimumSize(new Dimension(500, 600));
    templatePanel = new TemplatePanel(null, null, this);

    setTitle(messages.getString(TITLE_KEY), TITLE_KEY);

    getContentPane().add(templatePanel.createView(Integer.valueOf(42)));
    templatePanel.initialize();
    templatePanel.getTree().addTreeSelectionListener(new TreeSelectionListener() {
      @Override
      public void valueChanged(TreeSelectionEvent e) {
        getOkButton().setEnabled(getSelectedTemplate() != null);
      }
    });
    
    RecentlyUsedEditorTemplates recentlyUsedEditorTemplates = (RecentlyUsedEditorTemplates)Options.getInstance().
        getObjectProperty("recent.editor.templates");
    if (recentlyUsedEditorTemplates.getRecentlyUsed() == null) {
      
      EditorTemplate ditaTemplate =
          TemplateUtil.findTemplateByExtension(42, "dita");
      selectTemplate(ditaTemplate);
    }
  }

  /**
   * Get the single instance.
   * 
   * @return Dialog instance.
   */
  public static synchronized TemplateChooserDialog getInstance(){
    if(instance == null){
      instance = new TemplateChooserDialog(true, 3);
    }
    return instance;
  }

  /**
   * Get the selected template.
   * 
   * @return The template or <code>null</code>.
   */
  public EditorTemplate getSelectedTemplate(){
    return templatePanel.getSelectedTemplate();
  }

  /**
   * Show dialog.
   * 
   * @param visible The visibility state.
   */
  @Override
  public void setVisible(boolean visible) {
    if (visible) {
      templatePanel.showTemplates(0, TemplateOptions.Mode.NEW_FROM_DITAMAP);
    }
    super.setVisible(visible);
  }

  
  /**
   * @return The help page ID.
   */
  @Override
  public String getHelpPageID() {
    return "fast-create-topics";
  }
  
  /**
   * Press on OK button from external.
   */
  @Override
  public void pressOk() {
    getOkButton().doClick();
  }
  
  @Override
  public void onDialogClosed(boolean ok) {
    // Don't do anything.
  }

  /**
   * Select the template.
   * 
   * @param template The template.
   */
  public void selectTemplate(EditorTemplate template) {
    templatePanel.getTree().selectTemplate(template);
  }
  
  /** 
   * Clear the existing search field value.
   */
  public void clearSearchField() {
    templatePanel.getSearchPanel().getSearchField().setText("");
  }
  
  /**
   * Set the dialog instance.
   * 
   * @param dialog The instance.
   */
  public static synchronized void setInstance(TemplateChooserDialog dialog) {
    instance = dialog;
  }
}
