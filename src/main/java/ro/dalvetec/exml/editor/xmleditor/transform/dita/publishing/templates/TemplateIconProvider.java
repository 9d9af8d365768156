package ro.dalvetec.exml.editor.xmleditor.transform.dita.publishing.templates;

import ro.dalvetec.exml.Images;

/**
 * Gives the icons shown next to the problems of a publishing template.
 */
public interface TemplateIconProvider {

  /**
   * @return The icon of a warning.
   */
  Images.ImageReference getWarningIcon();

  /**
   * @return The icon of an error.
   */
  Images.ImageReference getErrorIcon();

  /**
   * @return The bullet of the items listed under a problem.
   */
  Images.ImageReference getBubbleIcon();
}
