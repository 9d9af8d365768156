/*
 * Offers global attribute names for the ref attribute of an XML Schema attribute element, read
 * from a ComponentsCollector given after construction. Only components is overridden, so the base
 * class still qualifies, deduplicates and wraps the names.
 */
package ro.dalvetec.contentcompletion.xsd;

import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.componentscollector.editor.ComponentsCollector;
import ro.dalvetec.exml.editor.xsdeditor.XsdVersion;

/**
 * The global attributes an attribute reference can refer to, read from the components collector
 * of the editor.
 */
public class SchemaComponentValues extends ComponentReferenceValues {
  /**
   * The components of the edited document, <code>null</code> until the editor gives them.
   */
  private ComponentsCollector componentsCollector;

  /**
   * Constructor.
   */
  public SchemaComponentValues() {
    // The provider is null because components is overridden to read the collector instead.
    super(null, true, XsdVersion.VERSION_1_0);
  }

  /**
   * @param componentsCollector The components of the edited document.
   */
  public void setComponentsCollector(ComponentsCollector componentsCollector) {
    // Until this is called, components yields an empty list and the answer is an empty array.
    this.componentsCollector = componentsCollector;
  }

  @Override
  protected short[] getGroups(String ns, String element, String attribute) {
    return is(ns, element, XSD_NS, "attribute") && "ref".equals(attribute) ? new short[] {ATTRIBUTES} : null;
  }

  @Override
  protected List<String[]> components(short group) {
    List<String[]> refs = new ArrayList<String[]>();
    if (componentsCollector != null) {
      for (ro.dalvetec.componentscollector.editor.NamedComponent c : componentsCollector.getComponents(group,
          ALL_REFERENCEABLE_COMPONENTS_FOR_CC)) {
        // Stores the name first and then the namespace, the order in which the base class reads
        // them.
        refs.add(new String[] {c.getName(), c.getNamespace()});
      }
    }
    return refs;
  }
}
