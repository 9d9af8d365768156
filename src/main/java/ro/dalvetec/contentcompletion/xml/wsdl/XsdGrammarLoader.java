package ro.dalvetec.contentcompletion.xml.wsdl;

import java.net.URL;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import org.apache.xerces.impl.dv.XSSimpleType;
import org.apache.xerces.util.SynchronizedXMLGrammarPoolImpl;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.grammars.XMLGrammarPool;
import org.apache.xerces.xni.parser.XMLEntityResolver;
import org.apache.xerces.xni.parser.XMLErrorHandler;
import org.apache.xerces.xni.parser.XMLParseException;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSParticle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;

import ro.dalvetec.contentcompletion.xml.CIElement;
import ro.dalvetec.contentcompletion.xml.schema.GrammarPoolLoader;
import ro.dalvetec.contentcompletion.xml.schema.SchemaElementContext;
import ro.dalvetec.contentcompletion.xml.schema.XmlSchemaCompletion;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.editor.xsdeditor.XsdVersion;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.util.Resource;
import ro.dalvetec.xml.ProxyNamespaceMapping;

/**
 * Used to load the XML schema completion grammars.
 * <br>
 * The parsed grammars are kept in a grammar pool.
 *
 * @see {@link XMLGrammarPool} 
 */
public class XsdGrammarLoader extends XmlSchemaCompletion { 
  
  private static final Logger LOG = LoggerFactory.getLogger(XsdGrammarLoader.class.getName());
  
  /** True if the grammar errors are not recorded. */
  private boolean ignoreErrors = false;
  
  /** The soap encoding 1.1 URL. */
  private static final URL SOAP_ENCODING_11_URL = 
    Resource.getResource("/builtin/wsdl/soap-encoding1.1.xsd");
  
  /** The soap encoding 1.2 URL. */
  private static final URL SOAP_ENCODING_12_URL = 
    Resource.getResource("/builtin/wsdl/soap-encoding1.2.xsd");
  
  /** The XML Schema URL. */
  private static final URL XML_SCHEMA_URL = 
    Resource.getResource("/builtin/XMLSchema.xsd");
  
  /**The error list.*/
  private List errors = new Vector();
  /**The entity resolver.*/
  private XMLEntityResolver entityResolver = null;
  
  /**
   * The grammar pool.
   */
  private XMLGrammarPool grammarPool = new SynchronizedXMLGrammarPoolImpl();
  /**
   * Problems encountered when loading the grammar.
   */
  private String loadErrors = null;
  
  /**
   * Default constructor
   */
  public XsdGrammarLoader() { 
    super();
  }

  /**
   * Load grammars from SOAP Encoding specifications. 
   */
  public void loadSoapEncodingGrammars() {
    // All three loads share one grammar pool, and each load rebuilds the model from that pool.
    // loadErrors is reset on every call, so getLoadingErrors can only report a failure of the last
    // of the three.
    InputSource inputSrc = new InputSource();
    inputSrc.setSystemId(SOAP_ENCODING_11_URL.toString());
    loadGrammar(inputSrc);
    
    inputSrc = new InputSource();
    inputSrc.setSystemId(SOAP_ENCODING_12_URL.toString());
    loadGrammar(inputSrc);
    
    inputSrc = new InputSource();
    inputSrc.setSystemId(XML_SCHEMA_URL.toString());
    loadGrammar(inputSrc);
  }
  
  /** Envelope 1.1 URL. */
  private static final URL SOAP_ENVELOPE_11_URL = 
    Resource.getResource("/builtin/wsdl/envelope1.1.xsd");
  
  /** Envelope 1.2 URL. */
  private static final URL SOAP_ENVELOPE_12_URL = 
    Resource.getResource("/builtin/wsdl/envelope1.2.xsd");
    
  
  /**
   * Load grammars from SOAP Envelope specifications. 
   */
  public void loadSoapEnvelopeGrammars() {
    InputSource inputSrc = new InputSource();
    inputSrc.setSystemId(SOAP_ENVELOPE_11_URL.toString());
    loadGrammar(inputSrc);
    
    inputSrc = new InputSource();
    inputSrc.setSystemId(SOAP_ENVELOPE_12_URL.toString());
    loadGrammar(inputSrc);
  }
  
  /**
   * Load the grammar.
   * @param schemaSources The schema.
   */
  public void loadGrammar(InputSource schemaSources) {
    // This reset makes getLoadingErrors reflect only the most recent load. The errors list, by
    // contrast, keeps growing across loads.
    loadErrors = null;
    try {
      LOG.debug("Getting grammars...");

      // Parse errors and fatal errors go to GrammarErrorHandler, which records them in errors
      // unless ignoreErrors is set.
      GrammarPoolLoader.parseGrammars(
          grammarPool, schemaSources, null, parserSettings, new GrammarErrorHandler(schemaSources),
          entityResolver, false, null, XsdVersion.VERSION_1_0);
      // The model is rebuilt from the whole pool, not only from the grammar parsed above, and it
      // is processed only after that rebuild.
      xsModel = modelLoader.loadModel(grammarPool);
      processModel();
      updateDeclarations();
    } catch (Exception ex) {
      // Any failure ends here. The message is stored instead of thrown, so callers have to check
      // getLoadingErrors.
      loadErrors = ex.getMessage();
      LOG.error(ex.getMessage(), ex);
    }
  }
  
  /**
   * Handler called by the underlying engine when a warning, error or fatal error is 
   * reported.
   */
  private final class GrammarErrorHandler implements XMLErrorHandler {
    
    /**
     * The schema source.
     */
    private final InputSource source;

    /**
     * Constructor.
     * @param source The source.
     */
    private GrammarErrorHandler(InputSource source) {
      this.source = source;
    }

    /**
     * Warnings are ignored.
     * @see org.apache.xerces.xni.parser.XMLErrorHandler#warning(java.lang.String, java.lang.String, org.apache.xerces.xni.parser.XMLParseException)
     */
    @Override
    public void warning(String domain, String key, XMLParseException exception) throws XNIException {
    }

    /**
     * @see org.apache.xerces.xni.parser.XMLErrorHandler#error(java.lang.String, java.lang.String, org.apache.xerces.xni.parser.XMLParseException)
     */
    @Override
    public void error(String domain, String key, XMLParseException exception) throws XNIException {
      // Errors are recorded with severity 2 and fatal errors with severity 3; warnings are never
      // recorded.
      reportError(exception, 2);
    }

    /**
     * Callback for an error.
     * @param exception The exception.
     * @param severity the severity of the validation problem.
     */
    private void reportError(XMLParseException exception, int severity) {
      // The flag is read on each report, so setIgnoreErrors takes effect for every report made
      // after the call.
      if (!ignoreErrors) {
        // The system ID recorded is always that of the source passed to loadGrammar, not the one
        // carried by the exception.
        DocumentPositionedInfo docPosInfo =
            new DocumentPositionedInfo(
                severity, exception.getMessage(),
                source.getSystemId(), exception.getLineNumber(),
                exception.getColumnNumber(), -1, -1,
                null, true);
  
        errors.add(docPosInfo);
      }
    }

    /**
     * @see org.apache.xerces.xni.parser.XMLErrorHandler#fatalError(java.lang.String, java.lang.String, org.apache.xerces.xni.parser.XMLParseException)
     */
    @Override
    public void fatalError(String domain, String key, XMLParseException exception) throws XNIException {
      reportError(exception, 3);
    }

  }

  /**
   * Adds the content of a complex type, or the type description of a simple type.
   */
  @Override
  public void processElementType(
      XSElementDeclaration xsElement, 
      CIElement ciElement,
      ProxyNamespaceMapping namespaceMapping,
      int recursionLevel,
      Stack stack,
      boolean optionalChildren,
      boolean unbounded) {
    XSComplexTypeDefinition complexType = null;
    XSSimpleType simpleType = null;

    // A type that is not complex is cast to a simple type. Schema element contexts skip that
    // branch and get no type description.
    if (xsElement.getTypeDefinition() instanceof XSComplexTypeDefinition){
      complexType = (XSComplexTypeDefinition)xsElement.getTypeDefinition();
      XSParticle xsParticle = complexType.getParticle();
      // Both options are read here, but processParticle in this class does not use them.
      boolean optContent = 
        Options.getInstance().getBooleanProperty("code.insight.add.optional.content");
      boolean addFirstChoice = Options.getInstance().getBooleanProperty("code.insight.add.first.choice");
      processParticle(
          xsParticle, 
          ciElement, namespaceMapping, 
          recursionLevel, 
          stack, 
          optContent, 
          addFirstChoice);
    } else if (!(ciElement instanceof SchemaElementContext)){
      // Schema element contexts get no type description.
      simpleType = (XSSimpleType)xsElement.getTypeDefinition();
      ciElement.setTypeDescription(simpleType.getName());
    }
  }
  
  /**
   * Expands the particle, always with all the three flags set.
   */
  @Override
  public void processParticle(
      XSParticle particle, 
      CIElement parent,
      ProxyNamespaceMapping namespaceMapping,
      int recursionLevel,
      Stack stack,
      boolean optContent,
      boolean addFirstChoice) {
    // The three expansion flags are always true here, whatever values optContent and
    // addFirstChoice have.
    expandParticle(
        particle,
        parent,
        namespaceMapping,
        recursionLevel,
        true,
        true,
        true,
        stack);
  }

  
  /**
   * Get the schema errors if any encountered.
   * @return The errors.
   */
  public List getErrors(){
    // This returns null, not an empty list, when nothing was recorded. Otherwise it returns the
    // live list, which later loads keep adding to.
    if(errors.size() == 0){
      return null;
    }
    return errors;
  }
  
  /**
   * Set the entity resolver. Can be null.
   * @param entityResolver The entity resolver
   */
  public void setEntityResolver(XMLEntityResolver entityResolver) {
    this.entityResolver = entityResolver;
  }
  
  /**
   * @param ignoreErrors <code>true</code> if the errors must be ignored.
   */
  public void setIgnoreErrors(boolean ignoreErrors) {
    this.ignoreErrors = ignoreErrors;
  }
  
  /**
   * @return The completion elements.
   */
  @Override
  public List<CIElement> getCompletions(){
    return super.collectElements(true, true, false, null);
  }
  
  /**
   * @return Problems encountered when loading the grammar.
   */
  @Override
  public String getLoadingErrors() {
    return loadErrors;
  }
  
  /**
   * @return The grammar pool holding all previously parsed grammars.
   */
  public XMLGrammarPool getGrammarPool() {
    return grammarPool;
  }
  
  /**
   * @return The XML Schema version.
   */
  @Override
  protected XsdVersion getXsdVersion() {
    // The version is fixed at 1.0, the same version loadGrammar passes to parseGrammars.
    return XsdVersion.VERSION_1_0;
  }
  
}
