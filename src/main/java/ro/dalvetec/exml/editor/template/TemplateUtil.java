package ro.dalvetec.exml.editor.template;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.dita.mapeditor.actions.MapReferenceUtil;
import ro.dalvetec.ecss.dita.mapeditor.actions.MarkupTextUtil;
import ro.dalvetec.exml.editor.EditorTemplate;
import ro.dalvetec.exml.editor.pagetext.actions.NameSuggester;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.template.ProjectTemplate;
import ro.dalvetec.template.TemplateContentInfo;
import ro.dalvetec.template.TemplateTextUtil;

/**
 * Template utils.
 */
public final class TemplateUtil {

  /**
   * Logger
   */
  private static final Logger logger = LoggerFactory.getLogger(TemplateUtil.class.getName());

  private static final Translator messages = I18nManager.getTranslator();

  private TemplateUtil() {
    throw new UnsupportedOperationException("Instantiation of this utility class is not allowed!");
  }
  
  /**
   * Update the prefix/suffix of the give file name.
   * The prefix of the old template is replaced by the prefix of the new template (same with the suffix).
   * 
   * @param oldTemplate The old template. Can be null.
   * @param newTemplate The new template. Can be null.
   * @param oldFileName The file name to update.
   * 
   * @return the new file name
   */
  public static String convertFileName(EditorTemplate oldTemplate, EditorTemplate newTemplate, String oldFileName) {
    String oldTemplatePrefix = "";
    String oldTemplateSuffix = "";
    if (oldTemplate != null) {
      oldTemplatePrefix = (oldTemplate.getFilenamePrefix() != null) ? oldTemplate.getFilenamePrefix() : "";
      oldTemplateSuffix = (oldTemplate.getFilenameSuffix() != null) ? oldTemplate.getFilenameSuffix() : "";
    }

    String newTemplatePrefix = "";
    String newTemplateSuffix = "";
    if (newTemplate != null) {
      newTemplatePrefix = (newTemplate.getFilenamePrefix() != null) ? newTemplate.getFilenamePrefix() : "";
      newTemplateSuffix = (newTemplate.getFilenameSuffix() != null) ? newTemplate.getFilenameSuffix() : "";
    }

    if (logger.isDebugEnabled()) {
      logger.debug("old template prefix: " + oldTemplatePrefix);
      logger.debug("new template prefix: " + newTemplatePrefix);
      logger.debug("old template suffix: " + oldTemplateSuffix);
      logger.debug("new template suffix: " + newTemplateSuffix);
      logger.debug("old file name: " + oldFileName);
    }

    String newFileName = oldFileName;

    int prefixPos = newFileName.indexOf(oldTemplatePrefix);
    if (prefixPos != -1) {
      newFileName = newTemplatePrefix + newFileName.substring(prefixPos + oldTemplatePrefix.length());
    }

    int suffixPos = newFileName.lastIndexOf(oldTemplateSuffix);
    if (suffixPos != -1) {
      newFileName = newFileName.substring(0, suffixPos) + newTemplateSuffix;
    }

    if (logger.isDebugEnabled()) {
      logger.debug("new file name: " + newFileName + "\n");
    }
    return newFileName;
  }

  /**
   * Creates a name suggester instance based on the given template.
   * 
   * @param context The template context.
   * @param template The template.
   * 
   * @return The name suggester instance, or null.
   */
  public static NameSuggester createNameSuggester(TemplateContext context, EditorTemplate template) {
    NameSuggester nameSuggester = null;
    if (template != null) {
      String type = template.getExtension();
      if ("dita".equals(template.getTypeProperty())) {
        // Build the actual topic content.
        nameSuggester =
            (existingContent, xmlDoctypePublicId) ->
            MapReferenceUtil.buildTopicContent(context.getBaseLocation(), context.getSourceLocation(), 
                existingContent, type);
      } else if (MarkupTextUtil.isEmptyContent(type)) {
        // Embed the title as content.
        nameSuggester =
            (existingContent, xmlDoctypePublicId) ->
            MarkupTextUtil.applyTitle(context.getBaseLocation(), existingContent);
      }
    }
    return nameSuggester;
  }

  /**
   * Apply the name suggester on the initial content.
   * 
   * @param nameSuggester The name suggester to be applied.
   * @param initialTemplateContent The template content to update.
   * @param xmlDoctypePublicId XML DOCTYPE public ID
   * @param caretOffset Caret offset
   * 
   * @return Template content info
   */
  public static TemplateContentInfo createTemplateContentInfo(NameSuggester nameSuggester, String initialTemplateContent, String xmlDoctypePublicId, int caretOffset) {
    String templateOriginalPlainTextContent = initialTemplateContent != null ? initialTemplateContent : "";
    TemplateContentInfo tci = null;
    if (caretOffset > 0 && caretOffset <= templateOriginalPlainTextContent.length()) {
      String content2AddAt = "";

      // Mark the caret position.
      String tmpString = templateOriginalPlainTextContent.substring(0, caretOffset) 
          + content2AddAt + templateOriginalPlainTextContent.substring(caretOffset);
      // Update the content.
      String updatedTemplateContent = nameSuggester.suggest(tmpString, xmlDoctypePublicId);

      if (updatedTemplateContent != null) {
        tci = TemplateTextUtil.splitAtCaret(updatedTemplateContent, content2AddAt);
      } else {
        tci = new TemplateContentInfo(null, -1);
      }
    } else {
      tci = new TemplateContentInfo(
          nameSuggester.suggest(templateOriginalPlainTextContent, xmlDoctypePublicId),
          caretOffset);
    }
    return tci;
  }

  /**
   * Get the sample marker for template.
   * 
   * @param template Template.
   * 
   * @return Sample marker, or null.
   */
  static String getSampleMarker(EditorTemplate template) {
    boolean isSamples = (template instanceof ProjectTemplate && ((ProjectTemplate) template).isSample());
    return isSamples
        ? messages.getString("Sample_project_template_marker") 
        : null;
  }
}
