package ro.dalvetec.exml.editor.template;

import ro.dalvetec.exml.editor.EditorTemplate;

/**
 * Template context.
 */
public interface TemplateContext {

  /**
   * Get the name (desired target file).
   * 
   * @return Template name.
   */
  String getCurrentName();
  
  /**
   * Get the current template.
   * 
   * @return Template description.
   */
  EditorTemplate getCurrentTemplate();
  
  /**
   * Get URL to base directory where template will be created.
   * 
   * @return Base location where the new template will be created.
   */
  String getBaseLocation();
  
  /**
   * Get the URL to the directory containing the selected template.
   * 
   * @return The base URL of the selected template.
   */
  String getSourceLocation();
}
