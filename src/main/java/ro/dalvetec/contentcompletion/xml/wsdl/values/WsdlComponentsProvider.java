package ro.dalvetec.contentcompletion.xml.wsdl.values;

import ro.dalvetec.contentcompletion.xsd.ComponentsProvider;

/**
 * Gives the named components of the edited WSDL document (its messages, port types, interfaces,
 * bindings and the components of its embedded schemas) to the WSDL values providers.
 */
public interface WsdlComponentsProvider extends ComponentsProvider {
}
