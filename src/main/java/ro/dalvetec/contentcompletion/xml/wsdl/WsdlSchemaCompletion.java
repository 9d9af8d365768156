/*
 * WSDL content completion on top of the XML Schema completion base. The constructor registers
 * value providers for WSDL references (parts, messages, bindings, interfaces, operations) and for
 * XSD attribute values. Every query entry point first calls switchWsdlVersion, which reads the
 * namespace of the first-pushed element on the context's element stack. When that namespace moves
 * between WSDL 2.0 and 1.1, it flips useWsdl20 and reloads the current grammars, and
 * getBuiltinSources picks its schema set from that flag. Component lookups go through the
 * XsdEditorContext given to setXsdEditor, and return empty lists until one is set.
 */
package ro.dalvetec.contentcompletion.xml.wsdl;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.xerces.xs.XSElementDeclaration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;

import ro.dalvetec.componentscollector.ComponentsGroupConstants;
import ro.dalvetec.componentscollector.editor.NamedComponent;
import ro.dalvetec.componentscollector.model.ComponentInfo;
import ro.dalvetec.contentcompletion.xml.CIAttribute;
import ro.dalvetec.contentcompletion.xml.CIElement;
import ro.dalvetec.contentcompletion.xml.CIValue;
import ro.dalvetec.contentcompletion.xml.Context;
import ro.dalvetec.contentcompletion.xml.ContextElement;
import ro.dalvetec.contentcompletion.xml.WhatAttributesCanGoHereContext;
import ro.dalvetec.contentcompletion.xml.WhatElementsCanGoHereContext;
import ro.dalvetec.contentcompletion.xml.WhatPossibleValuesHasAttributeContext;
import ro.dalvetec.contentcompletion.xml.schema.SchemaCompletionBase;
import ro.dalvetec.contentcompletion.xml.schema.SchemaElementContext;
import ro.dalvetec.contentcompletion.xml.wsdl.values.BindingInterfaceValues;
import ro.dalvetec.contentcompletion.xml.wsdl.values.BindingTypeValues;
import ro.dalvetec.contentcompletion.xml.wsdl.values.EndpointBindingValues;
import ro.dalvetec.contentcompletion.xml.wsdl.values.FaultMessageValues;
import ro.dalvetec.contentcompletion.xml.wsdl.values.InputMessageValues;
import ro.dalvetec.contentcompletion.xml.wsdl.values.InterfaceExtendsValues;
import ro.dalvetec.contentcompletion.xml.wsdl.values.OperationRefValues;
import ro.dalvetec.contentcompletion.xml.wsdl.values.OutputMessageValues;
import ro.dalvetec.contentcompletion.xml.wsdl.values.PartElementValues;
import ro.dalvetec.contentcompletion.xml.wsdl.values.PartTypeValues;
import ro.dalvetec.contentcompletion.xml.wsdl.values.PortBindingValues;
import ro.dalvetec.contentcompletion.xml.wsdl.values.WsdlComponentsProvider;
import ro.dalvetec.contentcompletion.xsd.XsdNotQNameValues;
import ro.dalvetec.contentcompletion.xsd.XsdGroupRefValues;
import ro.dalvetec.contentcompletion.xsd.XsdImportNamespaceValues;
import ro.dalvetec.contentcompletion.xsd.XsdAttributeGroupRefValues;
import ro.dalvetec.contentcompletion.xsd.XsdDefaultAttributesValues;
import ro.dalvetec.contentcompletion.xsd.SchemaComponentValues;
import ro.dalvetec.contentcompletion.xsd.XsdAttributeTypeValues;
import ro.dalvetec.contentcompletion.xsd.XsdBaseValues;
import ro.dalvetec.contentcompletion.xsd.XsdBooleanValues;
import ro.dalvetec.contentcompletion.xsd.XsdFormValues;
import ro.dalvetec.contentcompletion.xsd.XsdItemTypeValues;
import ro.dalvetec.contentcompletion.xsd.XsdMemberTypesValues;
import ro.dalvetec.contentcompletion.xsd.XsdNamespaceValues;
import ro.dalvetec.contentcompletion.xsd.XsdRefValues;
import ro.dalvetec.contentcompletion.xsd.XsdReferValues;
import ro.dalvetec.contentcompletion.xsd.XsdSubstitutionGroupValues;
import ro.dalvetec.contentcompletion.xsd.XsdTypeValues;
import ro.dalvetec.exml.editor.context.XsdEditorContext;
import ro.dalvetec.exml.editor.xsdeditor.XsdVersion;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.util.Resource;
import ro.dalvetec.xml.ProxyNamespaceMapping;

/**
 * WSDL Schema parser and completion, using the Apache Xerces schema
 * parser.
 */
public class WsdlSchemaCompletion extends SchemaCompletionBase
implements WsdlComponentsProvider {

  /**
   * Used only for the debug traces of the version switch below, each guarded by isDebugEnabled so
   * the message strings are not built when debug logging is off.
   */
  private static final Logger LOG = LoggerFactory.getLogger(WsdlSchemaCompletion.class.getName());


  /**
   * The XML Schema input.
   */
  private static final InputSource XML_SCHEMA_INPUT = 
    new InputSource(Resource.getResource("/builtin/XMLSchema.xsd").toString());

  /**
   * The WSDL 1.1 SOAP 1.1 binding input.
   */
  private static final InputSource WSDL11_SOAP11_INPUT = 
    new InputSource(Resource.getResource("/builtin/wsdl/wsdl11soap11.xsd").toString());

  /**
   * The WSDL 1.1 SOAP 1.2 binding input.
   */
  private static final InputSource WSDL11_SOAP12_INPUT = 
    new InputSource(Resource.getResource("/builtin/wsdl/wsdl11soap12.xsd").toString());

  /**
   * The WSDL 2.0 SOAP 1.1 binding input.
   */
  private static final InputSource WSDL20_SOAP11_INPUT = 
    new InputSource(Resource.getResource("/builtin/wsdl/wsdl20soap11.xsd").toString());

/**
   * The HTTP binding input.
   */
  private static final InputSource HTTP_BINDING_INPUT = 
    new InputSource(Resource.getResource("/builtin/wsdl/http.xsd").toString());
  
  /**
   * The Mime binding input.
   */
  private static final InputSource MIME_BINDING_INPUT = 
    new InputSource(Resource.getResource("/builtin/wsdl/mime.xsd").toString());

  /**
   * Tells if WSDL 2.0 is used.
   */
  private boolean useWsdl20 = false;

  /**
   * The values provider that receives the editor's components collector.
   */
  private SchemaComponentValues schemaModel;

  /**
   * The editor context providing the schema components.
   */
  private XsdEditorContext xsdEditor;
  
  /**
   * Constructor
   * 
   */
  public WsdlSchemaCompletion() {
    // The base class is built before any provider is registered, and every provider that takes
    // this instance reads schema data back through it when it is later queried.
    super();
    registerProvider(new PartElementValues(this));
    registerProvider(new PartTypeValues(this));
    registerProvider(new InputMessageValues(this));
    registerProvider(new OutputMessageValues(this));
    registerProvider(new FaultMessageValues(this));
    registerProvider(new BindingTypeValues(this));
    registerProvider(new PortBindingValues(this));
    registerProvider(new InterfaceExtendsValues(this));
    registerProvider(new EndpointBindingValues(this));
    registerProvider(new BindingInterfaceValues(this));
    registerProvider(new OperationRefValues(this));
    
    // Read once, and passed to each provider below that takes a version; this class's override
    // returns a constant 1.0, so the call is not affected by running inside the constructor.
    XsdVersion xsdVersion = getXsdVersion();
    registerProvider(new XsdAttributeTypeValues(this, false, xsdVersion));
    registerProvider(new XsdTypeValues(this, false, xsdVersion));
    registerProvider(new XsdGroupRefValues(this, false));
    registerProvider(new XsdAttributeGroupRefValues(this, false));
    registerProvider(new XsdRefValues(this, false, xsdVersion));
    registerProvider(new XsdBaseValues(this, false, xsdVersion));
    registerProvider(new XsdSubstitutionGroupValues(this, false, xsdVersion));
    registerProvider(new XsdItemTypeValues(this, false, xsdVersion));
    // Kept in a field, not only registered, because setXsdEditor later hands this same instance
    // the editor's components collector.
    schemaModel = new SchemaComponentValues();
    registerProvider(schemaModel);
    registerProvider(new XsdNotQNameValues(this, false));
    registerProvider(new XsdNamespaceValues());
    registerProvider(new XsdFormValues());
    registerProvider(new XsdMemberTypesValues(this, false));
    registerProvider(new XsdImportNamespaceValues(this, false));
    registerProvider(new XsdBooleanValues());
    registerProvider(new XsdDefaultAttributesValues(this, false, xsdVersion));
    registerProvider(new XsdReferValues(this, false));
  }
  
  /**
   * Provides the builtin sources in the correct order.
   */
  @Override
  protected InputSource[] getBuiltinSources() {
    
    // WSDL 2.0 uses two schemas: XML Schema, then the WSDL 2.0 SOAP 1.1 binding. XML Schema comes
    // first in both arrays.
    if (useWsdl20) {
      return new InputSource[] {
          XML_SCHEMA_INPUT, 
          WSDL20_SOAP11_INPUT
          };
    } 
    // The WSDL 1.1 set has five schemas: XML Schema, the SOAP 1.1 and 1.2 bindings, then the HTTP
    // and MIME bindings.
    return new InputSource[] {
        XML_SCHEMA_INPUT, 
        WSDL11_SOAP11_INPUT,
        WSDL11_SOAP12_INPUT,
        HTTP_BINDING_INPUT,
        MIME_BINDING_INPUT
        };
  }
  
  /**
   * Analyze the context to decide which WSDL version is used.
   * If the namespace of the root element is the WSDL 2.0 one, the WSDL 2.0 schemas
   * are loaded, otherwise the WSDL 1.1 schemas. 
   * @param c The context.
   */
  private void switchWsdlVersion(Context c){
    
    // With an empty stack this stays empty, so the document counts as WSDL 1.1.
    String targetNS = "";
    if (!c.getElementStack().isEmpty()) {
      // Index 0 of a java.util.Stack is its bottom, the element pushed first, not the innermost
      // one that peek would return.
      targetNS = ((ContextElement)c.getElementStack().get(0)).getNamespace();
    }
    // equals is called on the literal, so a null namespace from the context element gives false,
    // that is WSDL 1.1, instead of throwing.
    boolean isWSDL20 = "http://www.w3.org/ns/wsdl".equals(targetNS);
    if (LOG.isDebugEnabled()) {
      // The boolean is appended directly to the text, so the log reads, for example, "The current
      // used WSDL version is 2.0true".
      LOG.debug("The current used WSDL version is 2.0" + isWSDL20);
    }
    // Grammars are reloaded only when the detected version differs from the flag, so repeated
    // queries on the same document do not reparse the schemas.
    if(isWSDL20 && !useWsdl20){
      if (LOG.isDebugEnabled()) {
        LOG.debug("Current WSDL version is 1.1, use 2.0");
      }
      // The flag is set before the reload so that getBuiltinSources already returns the WSDL 2.0
      // array when the reload runs.
      useWsdl20 = true;
      reloadGrammars(currentGrammars);
    } else if (!isWSDL20 && useWsdl20) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("Current WSDL version is 2.0, use 1.1");
      }
      // Same order for the switch back: clear the flag first, then reload, so the five WSDL 1.1
      // schemas are used.
      useWsdl20 = false;
      reloadGrammars(currentGrammars);
    } else {
      if (LOG.isDebugEnabled()) {
        LOG.debug("WSDL version is not changed");
      }
    }
  }


  /**
   * Switches the WSDL version if needed, then finds the element for the context.
   */
  @Override
  public CIElement findElement(
      Context context){
    // The version check must run before the lookup, otherwise the element would be searched in
    // grammars for the other WSDL version.
    switchWsdlVersion(context);
    return super.findElement(context);
  }


  /**
   * Switches the WSDL version if needed, then finds the attribute for the context.
   */
  @Override
  public CIAttribute findAttribute(
      WhatPossibleValuesHasAttributeContext context){
    switchWsdlVersion(context);
    return super.findAttribute(context);
  }

  /**
   * Adds the default WSDL namespace declarations to the attributes of the schema.
   */
  @Override
  public List<CIAttribute>  whatAttributesCanGoHere(
      WhatAttributesCanGoHereContext context){
    switchWsdlVersion(context);
    // The base result may be null; then no namespace declarations are added and null is returned.
    List<CIAttribute> toReturn = super.whatAttributesCanGoHere(context);
    if(toReturn != null){
      // addAll changes the list returned by the base class in place rather than a copy.
      toReturn.addAll(getDefaultWsdlNamespaceAttributes(context));
    }
    return toReturn;
  }

  /**
   * Merges the schema values with the component values.
   */
  @Override
  public List<CIValue> whatPossibleValuesHasAttribute(
      WhatPossibleValuesHasAttributeContext context) {
    switchWsdlVersion(context);
    // Values from the schema grammars come first, then values from the document's own components
    // are gathered into a separate list.
    List<CIValue> retVal = super.whatPossibleValuesHasAttribute(context);
    List<CIValue> cpRetVal = new ArrayList<CIValue>(); 
    collectComponentValues(context, cpRetVal, null);
    // If neither source gives a value, the merged list is empty and null is returned instead, so
    // callers see null rather than an empty list.
    List<CIValue> retShorts = mergeValues(retVal, cpRetVal);
    if(retShorts.size() == 0){
      retShorts = null;
    }
    return retShorts;
  }
  
  /**
   * Switches the WSDL version if needed, then provides the elements.
   */
  @Override
  public List<CIElement> whatElementsCanGoHere(
      WhatElementsCanGoHereContext context) {
    switchWsdlVersion(context);
    return super.whatElementsCanGoHere(context);
  }


  /**
   * Creates an element context holding the qualified name and namespace of the context element.
   */
  @Override
  protected SchemaElementContext createElementContext(
      XSElementDeclaration decl, 
      ProxyNamespaceMapping map,
      WhatElementsCanGoHereContext context) {
    
    // peek gives the innermost open element, the one the new child would go into. With an empty
    // stack, both the qualified name and the namespace stay null.
    ContextElement aux = context.getElementStack().isEmpty() ? null
        : (ContextElement)context.getElementStack().peek();
    String qName = aux == null ? null : aux.getQName();
    String namespace = aux == null ? null : aux.getNamespace();
    // Both options are read on every call, so a changed preference takes effect on the next
    // completion without rebuilding this object.
    boolean optContent = 
      Options.getInstance().getBooleanProperty(
          "code.insight.add.optional.content");
    boolean addFirstChoice = 
      Options.getInstance().getBooleanProperty(
          "code.insight.add.first.choice");
    // The two option values are passed as the optional and optionalChildren flags, and unbounded
    // is always false.
    return new QualifiedElementContext(
        this, 
        decl,
        map,
        optContent, 
        addFirstChoice, 
        false,
        qName,
        namespace);
  }
  
  
  /**
   * Set the editor context that provides the schema components.
   * @param xsdEditor The editor context.
   */
  public void setXsdEditor(XsdEditorContext xsdEditor) {
    this.xsdEditor = xsdEditor;
    // A null editor is stored, but schemaModel keeps whatever components collector it had before.
    if (xsdEditor != null) {
      schemaModel.setComponentsCollector(xsdEditor.getComponentsCollector());
    }

  }

  /**
   * Collects the referenceable components of the editor context.
   */
  @Override
  public List<ComponentInfo> getComponents(short group) {
    // A new list is built on each call, so callers may change it; it stays empty while no editor
    // is set.
    List<ComponentInfo> componentList = new ArrayList<ComponentInfo>();
    if (xsdEditor != null) {
      List<ComponentInfo> comps = xsdEditor.getComponents(group,
          ComponentsGroupConstants.ALL_REFERENCEABLE_COMPONENTS_FOR_CC);
      componentList.addAll(comps);
    }
    return componentList;
  }

  /**
   * Collects the referenceable components of the editor's components collector.
   */
  @Override
  public List<NamedComponent> getEditorComponents(short group) {
    List<NamedComponent> componentList = new ArrayList<NamedComponent>();
    // Both the editor and its components collector are checked, because either may be missing.
    if (xsdEditor != null && xsdEditor.getComponentsCollector() != null) {
      List<NamedComponent> comps = xsdEditor.getComponentsCollector().getComponents(group,
          ComponentsGroupConstants.ALL_REFERENCEABLE_COMPONENTS_FOR_CC);
      componentList.addAll(comps);
    }
    return componentList;
  }
  
  /**
   * Creates the default attributes of WSDL namespaces.
   * 
   * @param hereContext The context.
   * 
   * @return The list of attributes.
   */
  private List<CIAttribute> getDefaultWsdlNamespaceAttributes(
      WhatAttributesCanGoHereContext hereContext) {
    List<CIAttribute> retVal = new ArrayList<CIAttribute>();
    // The element stack comes from the context as a raw Stack.
    Stack xpathStack = hereContext.getElementStack();
    // Only for an empty element stack.
    if (xpathStack != null && xpathStack.empty()) {
      ProxyNamespaceMapping map = hereContext.getPrefixNamespaceMapping();
      // Each declaration is offered only when its URI is bound to no prefix and its usual prefix
      // is free. For example, if "wsdl" is already bound to another URI, no xmlns:wsdl is proposed
      // even though this URI is unbound.
      if (map.getPrefixForNamespace("http://schemas.xmlsoap.org/wsdl/") == null
          && map.getNamespaceForPrefix("wsdl") == null) {
        List<String> values = new ArrayList<String>();
        values.add("http://schemas.xmlsoap.org/wsdl/");
        // The attribute's default value and its single allowed value are both the namespace URI,
        // so choosing it inserts the complete declaration.
        CIAttribute attr = new CIAttribute(
            "xmlns:wsdl", false, false,
            "http://schemas.xmlsoap.org/wsdl/", 
            values);
        retVal.add(attr);
      }
      if (map.getPrefixForNamespace("http://schemas.xmlsoap.org/wsdl/http/") == null
          && map.getNamespaceForPrefix("http") == null) {
        List<String> values = new ArrayList<String>();
        values.add("http://schemas.xmlsoap.org/wsdl/http/");
        CIAttribute attr = new CIAttribute(
            "xmlns:http", false, false,
            "http://schemas.xmlsoap.org/wsdl/http/", 
            values);
        retVal.add(attr);
      }
      if (map.getPrefixForNamespace("http://schemas.xmlsoap.org/wsdl/mime/") == null
          && map.getNamespaceForPrefix("mime") == null) {
        List<String> values = new ArrayList<String>();
        values.add("http://schemas.xmlsoap.org/wsdl/mime/");
        CIAttribute attr = new CIAttribute(
            "xmlns:mime", false, false,
            "http://schemas.xmlsoap.org/wsdl/mime/", 
            values);
        retVal.add(attr);
      }
      if (map.getPrefixForNamespace("http://schemas.xmlsoap.org/wsdl/soap/") == null
          && map.getNamespaceForPrefix("soap") == null) {
        List<String> values = new ArrayList<String>();
        values.add("http://schemas.xmlsoap.org/wsdl/soap/");
        CIAttribute attr = new CIAttribute(
            "xmlns:soap", false, false,
            "http://schemas.xmlsoap.org/wsdl/soap/", 
            values);
        retVal.add(attr);
      }
      // For this URI the proposed prefix is "wsoap12", and the check looks at that prefix rather
      // than "soap12".
      if (map.getPrefixForNamespace("http://schemas.xmlsoap.org/wsdl/soap12/") == null
          && map.getNamespaceForPrefix("wsoap12") == null) {
        List<String> values = new ArrayList<String>();
        values.add("http://schemas.xmlsoap.org/wsdl/soap12/");
        CIAttribute attr = new CIAttribute(
            "xmlns:wsoap12", false, false,
            "http://schemas.xmlsoap.org/wsdl/soap12/", 
            values);
        retVal.add(attr);
      }
      if (map.getPrefixForNamespace("http://schemas.xmlsoap.org/soap/encoding/") == null
          && map.getNamespaceForPrefix("soapenc") == null) {
        List<String> values = new ArrayList<String>();
        values.add("http://schemas.xmlsoap.org/soap/encoding/");
        CIAttribute attr = new CIAttribute(
            "xmlns:soapenc", false, false,
            "http://schemas.xmlsoap.org/soap/encoding/", 
            values);
        retVal.add(attr);
      }
      if (map.getPrefixForNamespace("http://www.w3.org/2001/XMLSchema") == null
          && map.getNamespaceForPrefix("xs") == null) {
        List<String> values = new ArrayList<String>();
        values.add("http://www.w3.org/2001/XMLSchema");
        CIAttribute attr = new CIAttribute(
            "xmlns:xs", false, false,
            "http://www.w3.org/2001/XMLSchema", 
            values);
        retVal.add(attr);
      }
      // The same pattern covers all eight namespaces: wsdl, http, mime, soap, wsoap12, soapenc, xs
      // and xsi.
      if (map.getPrefixForNamespace("http://www.w3.org/2001/XMLSchema-instance") == null
          && map.getNamespaceForPrefix("xsi") == null) {
        List<String> values = new ArrayList<String>();
        values.add("http://www.w3.org/2001/XMLSchema-instance");
        CIAttribute attr = new CIAttribute(
            "xmlns:xsi", false, false,
            "http://www.w3.org/2001/XMLSchema-instance", 
            values);
        retVal.add(attr);
      }
    }

    // The list is empty when every namespace is already declared or when the stack is not empty.
    return retVal;
  }

  /**
   * Fixed at XSD 1.0; the constructor passes this value to every registered provider that takes a
   * version.
   */
  @Override
  protected XsdVersion getXsdVersion() {
    return XsdVersion.VERSION_1_0;
  }
}
