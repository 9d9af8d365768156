package ro.dalvetec.contentcompletion.xsd;

import java.util.List;

import ro.dalvetec.componentscollector.editor.NamedComponent;
import ro.dalvetec.componentscollector.model.ComponentInfo;

/**
 * Gives the named components of the edited document to the values providers.
 */
public interface ComponentsProvider {
  /**
   * @param group A group of components (ComponentsGroupConstants).
   * @return The components of the group that can be referred to.
   */
  List<ComponentInfo> getComponents(short group);

  /**
   * @param group A group of components (ComponentsGroupConstants).
   * @return The components of the group collected by the editor.
   */
  List<NamedComponent> getEditorComponents(short group);
}
