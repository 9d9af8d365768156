package ro.dalvetec.contentcompletion.ant;

import java.util.Set;

import ro.dalvetec.exml.editor.xmleditor.transform.ant.parameter.ANTParameter;

/**
 * The Ant transformation scenario associated with the edited build file.
 */
public interface AntTransformationScenario {
  /**
   * @return The parameters the scenario passes to Ant, may be <code>null</code>.
   */
  Set<ANTParameter> getParameters();
}
