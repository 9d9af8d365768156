package ro.dalvetec.contentcompletion.ant;

import java.util.List;

import ro.dalvetec.componentscollector.components.CollectedComponent;
import ro.dalvetec.componentscollector.components.ComponentType;

/**
 * What the Ant completion knows about the edited build file: the components collected from it
 * and from the files it imports, and its transformation scenario.
 */
public interface AntContext {
  /**
   * @param type A component type.
   * @return The components of the type, may be <code>null</code>.
   */
  List<CollectedComponent> getComponents(ComponentType type);

  /**
   * @return The Ant transformation scenario of the file, may be <code>null</code>.
   */
  AntTransformationScenario getScenario();
}
