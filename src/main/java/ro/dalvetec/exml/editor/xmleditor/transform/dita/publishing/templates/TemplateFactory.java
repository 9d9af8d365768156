/*
 * Creates a template of a given type named from its display name, with no parameters or resources;
 * for example PDF gives "Custom PDF (CSS-based)".
 */
package ro.dalvetec.exml.editor.xmleditor.transform.dita.publishing.templates;

/**
 * Creates new publishing templates.
 */
public final class TemplateFactory {

  private TemplateFactory() {
  }

  /**
   * @param type The kind of template.
   * @return A new, empty template of that kind, named after it.
   */
  public static Template create(TemplateType type) {
    return new Template(type, "Custom " + type.getDisplayName());
  }
}
