package ro.dalvetec.componentscollector;

/**
 * The groups of named components collected from schema and WSDL documents, and the scopes of
 * a collection.
 */
public interface ComponentsGroupConstants {
  /** Global element declarations. */
  short ELEMENTS = 1;
  /** Global attribute declarations. */
  short ATTRIBUTES = 2;
  /** Simple type definitions. */
  short SIMPLE_TYPES = 3;
  /** Complex type definitions. */
  short COMPLEX_TYPES = 4;
  /** Simple and complex type definitions. */
  short TYPES = 5;
  /** Model group definitions. */
  short GROUPS = 6;
  /** Attribute group definitions. */
  short ATTRIBUTE_GROUPS = 7;
  /** Identity constraints (key, unique, keyref). */
  short IDENTITY_CONSTRAINTS = 8;
  /** Notations. */
  short NOTATIONS = 9;
  /** WSDL messages. */
  short MESSAGES = 20;
  /** WSDL 1.1 port types. */
  short PORT_TYPES = 21;
  /** WSDL bindings. */
  short BINDINGS = 22;
  /** WSDL services. */
  short SERVICES = 23;
  /** WSDL 2.0 interfaces. */
  short INTERFACES = 24;
  /** WSDL 2.0 interface operations. */
  short INTERFACE_OPERATIONS = 25;

  /** Scope: all the components collected. */
  short ALL_COMPONENTS = 0;
  /** Scope: the components that can be referred to, offered by the content completion. */
  short ALL_REFERENCEABLE_COMPONENTS_FOR_CC = 1;
}
