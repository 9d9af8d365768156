/*
 * Wraps a resource path in an image reference for the template dialogs. A new reference is made on
 * every call; nothing is cached.
 */
package ro.dalvetec.exml.editor.xmleditor.transform.dita.publishing.templates;

import ro.dalvetec.exml.Images;

/**
 * The icons used by the publishing template dialogs.
 */
public final class TemplateIcons {

  private TemplateIcons() {
  }

  /**
   * @param path The resource path of the icon, such as "/images/ValidationError12.png".
   * @return A reference to the icon.
   */
  public static Images.ImageReference getIcon(String path) {
    return new Images.ImageReference(path);
  }
}
