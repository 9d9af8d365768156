package ro.dalvetec.exml.editor.context;

import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.componentscollector.editor.ComponentsCollector;
import ro.dalvetec.componentscollector.editor.NamedComponent;
import ro.dalvetec.componentscollector.model.ComponentInfo;

/**
 * What the content completion of a schema or WSDL editor knows of the edited document: the
 * named components collected from it.
 */
public class XsdEditorContext {
  /**
   * The components of the edited document.
   */
  private final ComponentsCollector componentsCollector;

  /**
   * @param componentsCollector The components of the edited document.
   */
  public XsdEditorContext(ComponentsCollector componentsCollector) {
    this.componentsCollector = componentsCollector;
  }

  /**
   * @return The components of the edited document.
   */
  public ComponentsCollector getComponentsCollector() {
    return componentsCollector;
  }

  /**
   * @param group A group of components.
   * @param scope The scope, one of the ComponentsGroupConstants scopes.
   * @return The components of the group, as offered to the content completion.
   */
  public List<ComponentInfo> getComponents(short group, short scope) {
    List<ComponentInfo> result = new ArrayList<ComponentInfo>();
    if (componentsCollector != null) {
      for (NamedComponent c : componentsCollector.getComponents(group, scope)) {
        result.add(new ComponentInfo(c.getGroup(), c.getName(), c.getNamespace(), c.getSystemId()));
      }
    }
    return result;
  }
}
