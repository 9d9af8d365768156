package ro.dalvetec.exml.editor.xmleditor.transform.dita.publishing.templates.dialogs;

import java.util.EnumMap;
import java.util.Map;

import ro.dalvetec.exml.editor.xmleditor.transform.dita.publishing.templates.Template;
import ro.dalvetec.exml.editor.xmleditor.transform.dita.publishing.templates.TemplateFactory;
import ro.dalvetec.exml.editor.xmleditor.transform.dita.publishing.templates.TemplateType;

/**
 * Cache of template instances, one per template type, used when a template has to be reused
 * instead of creating a new one.
 *
 */
public final class TemplateCache {

  /**
   * Created lazily and shared. Each type maps to at most one template.
   */
  private static TemplateCache instance = null;

  /** Cached templates. */
  private final Map<TemplateType, Template> templatesByType;

  /**
   * Private constructor.
   * <p>
   * Creates the map used for storing templates.
   */
  private TemplateCache() {
    // EnumMap rejects null keys, so a null type fails when its template would be stored.
    templatesByType = new EnumMap<TemplateType, Template>(TemplateType.class);
  }

  /**
   * Gets the unique instance of this class.
   *
   * @return the unique instance
   */
  public static TemplateCache getInstance() {
    if (instance == null) {
      instance = new TemplateCache();
    }

    return instance;
  }

  /**
   * Creates a new template of the given type and caches it.
   *
   * @param type type of template to create.
   */
  private void createTemplate(final TemplateType type) {
    // Create the template and cache it
    final Template template = TemplateFactory.create(type);
    templatesByType.put(type, template);
  }

  /**
   * Removes an existing template from cache.
   *
   * @param type the type of template which is removed
   */
  public void removeTemplate(TemplateType type) {
    // The next getTemplate call for this type builds a new template.
    templatesByType.remove(type);
  }
  /**
   * Gets a template of the given type from cache. If none available creates
   * such a template and cache it.
   *
   * @param type the type of template that is sought
   *
   * @return the template of the given type
   */
  public Template getTemplate(final TemplateType type) {
    // A null result from the factory is not kept, so creation is attempted again on the next call.
    if (templatesByType.get(type) == null) {
      createTemplate(type);
    }
    return templatesByType.get(type);
  }
}
