/*
 * Keeps one shared instance. Its chooseTemplate picks a template through a given chooser or the
 * shared TemplateChooserDialog, then derives a unique file name and location for it in the target
 * folder. The results stay in fields that are read afterwards through getFileName and
 * getTargetLocation. Each call must therefore be followed by those reads before the next call,
 * which clears them first.
 */
package ro.dalvetec.ecss.dita.mapeditor.actions;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.exml.editor.EditorTemplate;
import ro.dalvetec.exml.editor.template.TemplateFileNames;
import ro.dalvetec.exml.editor.template.TemplateChooser;
import ro.dalvetec.template.BuiltInTemplateManager;
import ro.dalvetec.template.EditorTemplateHolder;
import ro.dalvetec.template.TemplateUtil;
import ro.dalvetec.ui.application.BaseDialog;

/**
 * Chooses the template of a new topic referred from a map, and names the file it is created in:
 * the prefix, name and suffix of the template, made unique in the folder of the map.
 */
public final class NewTopicTemplateProvider {

  /**
   * The single instance.
   */
  private static NewTopicTemplateProvider instance;

  /**
   * The title of the new topic, <code>null</code> if none was given.
   */
  private String title;

  /**
   * The name of the new file, without the extension.
   */
  private String fileName;

  /**
   * The location of the new file.
   */
  private String targetLocation;

  private NewTopicTemplateProvider() {
  }

  /**
   * @return The single instance.
   */
  public static synchronized NewTopicTemplateProvider getInstance() {
    // getInstance is synchronized, so concurrent first calls still create only one instance.
    if (instance == null) {
      instance = new NewTopicTemplateProvider();
    }
    return instance;
  }

  /**
   * Chooses the template of a new topic and names its file.
   *
   * @param folderURL The folder the new file goes to.
   * @param templateTypes The kinds of templates offered ({@link BuiltInTemplateManager} SHOW_ flags).
   * @param chooser Chooses among the templates; <code>null</code> to ask the user in the
   *                "Choose a file template" dialog.
   * @param documentType The extension of the templates offered to the chooser, <code>null</code> for all.
   *
   * @return The template, <code>null</code> if none was chosen.
   */
  public EditorTemplate chooseTemplate(URL folderURL, int templateTypes, TemplateChooser<EditorTemplate> chooser,
      String documentType) {
    // Results of the previous call are cleared first, so a cancelled choice or a failed naming
    // leaves them null.
    title = null;
    fileName = null;
    targetLocation = null;
    EditorTemplate template;
    if (chooser != null) {
      List<EditorTemplate> templates = new ArrayList<>();
      for (EditorTemplateHolder holder : TemplateUtil.flattenTemplates(
          BuiltInTemplateManager.getInstance().getTemplates(templateTypes))) {
        EditorTemplate t = holder.getTemplate();
        // Extensions are compared ignoring case, and this filter is used only when a chooser is
        // given.
        if (documentType == null || documentType.equalsIgnoreCase(t.getExtension())) {
          templates.add(t);
        }
      }
      template = chooser.choose(templates);
    } else {
      TemplateChooserDialog dialog = TemplateChooserDialog.getInstance();
      // The shared dialog's search text is cleared before it is shown, so no earlier search
      // carries over.
      dialog.clearSearchField();
      dialog.setVisible(true);
      // Only an OK result yields a template; any other result gives null.
      template = dialog.getResult() == BaseDialog.RESULT_OK ? dialog.getSelectedTemplate() : null;
    }
    if (template != null && folderURL != null) {
      String name = TemplateFileNames.findUniqueFileName(folderURL, template.getName(),
          nonNull(template.getFilenamePrefix()), nonNull(template.getFilenameSuffix()), template.getExtension(), 100);
      // When no unique name is found, fileName and targetLocation stay null but the template is
      // still returned.
      if (name != null) {
        fileName = name;
        try {
          // java.net.URL resolves the name against folderURL, so the folder needs a trailing
          // slash. For example, file:/docs/maps/ with name topic_1 and extension dita gives
          // file:/docs/maps/topic_1.dita, while file:/docs/maps would replace maps.
          targetLocation = new URL(folderURL, name + "." + template.getExtension()).toExternalForm();
        } catch (MalformedURLException e) {
          targetLocation = null;
        }
      }
    }
    return template;
  }

  private static String nonNull(String s) {
    return s != null ? s : "";
  }

  /**
   * @return The title of the new topic, <code>null</code> if none was given.
   */
  public String getTitle() {
    return title;
  }

  /**
   * @return The name of the new file, without the extension; also the ID of the new topic.
   */
  public String getFileName() {
    return fileName;
  }

  /**
   * @return The location of the new file, <code>null</code> if no template was chosen.
   */
  public String getTargetLocation() {
    return targetLocation;
  }
}
