package ro.dalvetec.exml;

import ro.dalvetec.exml.editor.EditorTemplate;

/**
 * A components validator that also decides on new document templates by their file type.
 */
public interface ComponentsValidatorExt extends ComponentsValidator {

  /**
   * @param template A new document template.
   * @param fileType The content type of the files the template makes (for example "text/xml"),
   * <code>null</code> if unknown.
   * @return <code>true</code> if the template may be offered.
   */
  boolean validateNewEditorTemplate(EditorTemplate template, String fileType);
}
