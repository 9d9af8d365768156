package ro.dalvetec.exml.editor.template;

import java.util.List;

/**
 * Lets the user choose one template out of several.
 *
 * @param <T> The template type.
 */
public interface TemplateChooser<T> {

  /**
   * @param templates The templates to choose from.
   *
   * @return The chosen template, <code>null</code> if the user cancelled.
   */
  T choose(List<T> templates);
}
