package ro.dalvetec.exml.editor.xmleditor.transform.dita.publishing.templates.dialogs;

import java.util.Collection;

import ro.dalvetec.exml.editor.xmleditor.transform.ant.parameter.ANTParameter;

/**
 * The parameters set by the publishing template chosen in a scenario, as the parameter table
 * sees them: the template values and what changed when another template was chosen.
 */
public interface TemplateParameterSource {

  /**
   * @param parameter A parameter of the table.
   * @return The value the template gives it, <code>null</code> if it sets none.
   */
  String getTemplateValue(ANTParameter parameter);

  /**
   * @return The parameters of the previous template that the current one does not set.
   */
  Collection<ANTParameter> getRemovedParameters();

  /**
   * Forgets the removed parameters, once the table has dealt with them.
   */
  void clearRemovedParameters();

  /**
   * @return The parameters the current template sets.
   */
  Collection<ANTParameter> getAddedParameters();

  /**
   * @param parameter A template parameter the table has added a row for.
   */
  void markAsAdded(ANTParameter parameter);
}
