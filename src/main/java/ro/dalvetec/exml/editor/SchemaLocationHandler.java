package ro.dalvetec.exml.editor;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import ro.dalvetec.basic.util.Base64Encoder;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.basic.xml.BasicXmlUtil;
import ro.dalvetec.basic.xml.sax.LocatorHandler;
import ro.dalvetec.basic.xml.schema.SchemaDeclarationLocatorImpl;
import ro.dalvetec.ecss.persistance.CSSDescriptorPO;
import ro.dalvetec.exml.editor.SchemaAssociation.SchemaLocation;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.validate.scanners.sch.BrexDataModuleHandler;
import ro.dalvetec.xml.catalogresolver.CatalogResolverFactory;

/**
 * Extends {@link LocatorHandler} to collect information from an XML file on the SAX level:
 * the declared schema locations, the CSS references and the root element details.
 */
public class SchemaLocationHandler extends LocatorHandler {

  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(SchemaLocationHandler.class.getName());
  /**
   * CSS mime type.
   */
  private static final String CSS_MIME_TYPE = "text/css";

  /**
   * XML stylesheet processing instruction name.
   */
  static final String XML_STYLESHEET_PI = "xml-stylesheet";
  
  /**
   * A list of {@link SchemaLocation} objects.
   */
  private List<SchemaLocation> schemaLocations = new ArrayList<SchemaLocation>(1);

  /**
   * The base url.
   */
  private URL baseUrl;

  /**
   * The root Uri (the namespace of the document)
   */
  private String rootUri;

  /**
   * The root local name.
   */
  private String rootLocalName;
  
  /**
   * All CSS descriptors found by url (detected from parsing).
   */
  private List<CSSDescriptorPO> cssDescriptors = new ArrayList<CSSDescriptorPO>();
  
  /**
   * Tells if the opening tag has been seen.
   */
  private boolean seenOpeningTag = false;

  /**
   * The attributes of the root.
   */
  private Attributes rootAttributes;

  /**
   * Root line number.
   */
  private int rootLine = -1;
  /**
   * Root column number.
   */
  private int rootColumn = -1;

  /**
   * Element stack - for dealing with CSS links.
   */
  private Stack elementStack; 
  /**
   * If true it process all the namespaces 
   * even those past the first opening tag. 
   */
  private boolean processAll = false;

  /**
   * If a &lt;style&gt; element is detected, this buffer will gather its document contents.
   */
  private StringBuilder styleBuffer;
  
  /**
   * Handler of the BREX data module reference, created for the data module roots it supports.
   */
  private BrexDataModuleHandler brexHandler;

  /**
   * Set the base URL from which this document can reference other files.
   *
   * @param baseUrlArg the base url.
   */
  public SchemaLocationHandler(URL baseUrlArg) {
    baseUrl = baseUrlArg;
    
    // The stack holds the local names of the open elements. Index 0 is always the root, which
    // isDone() and the style check both read.
    elementStack = new Stack();
  }

  /**
   * Makes the handler to process all namespaces 
   * even those past the first opening tag.
   *
   * @param v <code>true</code> to process all namespaces
   * even those past the first opening tag.
   */
  public void setProcessAll(boolean v){
    processAll = v;
  }
  
  /**
   * Get the collected {@link SchemaLocation}s list.
   *
   * @return The collected schema list. Return <code>null</code> if
   * there are no schemas in the document.
   */
  public List<SchemaLocation> getSchemaLocations() {
    // Callers get null, never an empty list, when nothing was collected.
    if (schemaLocations.size() == 0) {
      return null;
    }

    return schemaLocations;
  }
  
  /**
   * Returns the CSS descriptors detected.
   * @return the CSS descriptors detected. <code>null</code> if no CSS descriptors were detected
   */
  public List<CSSDescriptorPO> getCssDescriptors() {
    
    // As with schema locations, an empty result is reported as null.
    return cssDescriptors.isEmpty() ? null : cssDescriptors;
  }

  /**
   * Tries to resolve the location with the catalog URI resolver and then,
   * if not resolved, with the SYSTEM mappings and the namespace URI mappings,
   * depending on options.
   *
   * <p>If nothing resolves it and <code>resolveDirectly</code> is set to
   * <code>true</code> then returns the absolute URL of the given
   * <code>location</code>. Else returns null.
   *
   * @param location The location to resolve as a generic URI.
   * @param baseLocation The base location used by the URI resolver.
   * @param namespace If location was not resolved, tries to
   * resolve this namespace as a URI, if enabled through a property.
   * @param resolveDirectly Resolve the location directly without catalog.
   * @return Resolved location or <code>null</code>.
   * @throws MalformedURLException If the location is not a well-formed URL.
   */
  private static URL resolveLocation(
      String location, 
      String baseLocation, 
      String namespace, 
      boolean resolveDirectly)
  throws MalformedURLException {

    // Resolve as a generic URI.
    String uri = null;
    // With a null location, the catalog lookup is skipped and only the namespace path below can
    // resolve.
    if (location != null) {
      uri = CatalogResolverFactory.getResourceURIResolver().resolveURI(location, baseLocation);
    }

    // If location was not resolved, resolve as SYSTEM or through the namespace.
    if (uri == null) {
      String systemMappedUri = null;
      // The order is: catalog URI, then the SYSTEM mapping, then the namespace URI mapping. The
      // first non-null result wins.
      if (Options.getInstance().getBooleanProperty("resolve.schema.locations.also.through.system.mappings")) {
        systemMappedUri = CatalogResolverFactory.getEntityResolver().resolveEntityURI(null, location);
      }

      // The namespace is consulted only when no SYSTEM mapping was found, and only if its option
      // is on.
      if (systemMappedUri == null && 
          namespace != null &&
          Options.getInstance().getBooleanProperty("process.namespaces.through.uri.mapping.for.xml.schema")) {
        uri = CatalogResolverFactory.getResourceURIResolver().resolveURI(namespace, null);
      } else if (systemMappedUri != null) {
        uri = systemMappedUri;
      }
    }

    URL resultURL = null;
    if (uri != null) {
      // A resolved string that is not a valid URL throws MalformedURLException to the caller.
      resultURL = URLUtil.correct(new URL(uri));
      if (logger.isDebugEnabled()) {
        // User info is stripped so credentials embedded in the URL do not reach the log.
        logger.debug("Resolved with catalog: " + URLUtil.clearUserInfo(uri));
      }
    } else if (resolveDirectly) {
      // The unresolved location is used as is, so here it must already be absolute.
      resultURL = URLUtil.correct(new URL(location));
      if (logger.isDebugEnabled()) {
        final String resourceShownInCaseOfException = URLUtil.clearUserInfo(location);
        logger.debug("Not resolved with catalog: " + resourceShownInCaseOfException);
      }
    }

    return resultURL;
  }

  /**
   * Collects the declared schemas, and adds them to <code>filesList</code>.
   *
   * @param attrsArg The attribute list of the current tag.
   * @param baseUrl A URL for the entire XML file. This is needed when we
   * try and resolve the domain field of an URL that we do not know.
   * @param filesList The list containing the files that are referred in the
   * current XML.
   */
  public static void collectSchemaLocations(
      AttributeList attrsArg,
      URL baseUrl,
      List<SchemaLocation> filesList) {
    // Run through all the attributes.
    for (int i = 0; i < attrsArg.getLength(); i++) {

      String currentAttrName = attrsArg.getName(i);
      String currentAttrValue = attrsArg.getValue(i);
      // Matching is on the suffix of the qualified name, so any prefix is accepted (xsi:, a:,
      // none) and the attribute's namespace is not checked.
      if (currentAttrName.endsWith("noNamespaceSchemaLocation")) {
        // Add the current schema to the list.
        addSchemaLocation(baseUrl, filesList, currentAttrValue, null);
      } else if (currentAttrName.endsWith("schemaLocation")) {
        // The schemaLocation attribute looks like:
        // namespace_1 schemaLocation_1 [namespace_2 schemaLocation_2...].

        StringTokenizer st = new StringTokenizer(currentAttrValue);
        if (logger.isDebugEnabled()) {
          logger.debug("Tokenize value of schemaLocation: " + currentAttrValue);
        }

        // Move through the attribute field and add the values into.
        // Determine the LOCATION part and add it into the list.
        while (st.hasMoreTokens()) {
          // Skip the namespace.
          String namespace = st.nextToken();
          if (logger.isDebugEnabled()) {
            logger.debug("skip token: " + namespace);
          }

          // Determine the file path and add it into the schemaList.
          if (st.hasMoreTokens()) {
            String schemaReference = st.nextToken();
            if (logger.isDebugEnabled()) {
              logger.debug("schema location token: " + schemaReference);
            }
            // Tokens are taken in pairs. For "urn:a a.xsd urn:b b.xsd", two entries are added,
            // with namespaces urn:a and urn:b. A trailing odd token is only logged.
            addSchemaLocation(baseUrl, filesList, schemaReference, namespace);
            if (logger.isDebugEnabled()) {
              logger.debug("schemas: " + filesList);
            }
          } else {
            // A namespace without a location.
            if (logger.isDebugEnabled()) {
              logger.debug("Got a malformed schemaLocation. with the value: " + currentAttrValue);
            }
          }
        }
      }

      if (logger.isDebugEnabled()) {
        String attrVal = currentAttrValue;
        logger.debug("Current attribute: " + currentAttrName + " - " + attrVal);
      }
    }
  }

  /**
   * Adds a schema file, location or URL into the <code>filesList</code>.
   *
   * <p>Try to resolve the XSD reference through the catalogs (in the
   * <code>namespace</code> or the <code>location</code>
   * field depending on options).
   * <p>If it is not resolved, the location is made absolute against the base URL
   * and resolved again.
   *
   * @param baseUrl A URL for the entire XML file. This is needed when we
   * try and resolve the domain field of an URL that we do not know.
   * @param filesList The schema files list.
   * @param location Can be either an URI for an XSD schema or just a file name
   * plus it's path.
   * @param namespace The XML declared namespace field
   */
  private static void addSchemaLocation(
      URL baseUrl,
      List<SchemaLocation> filesList,
      String location, 
      String namespace) {
    
    boolean situationResolved = false;
    URL schemaLocationURL = null;

    // Try to resolve the schema by resolving the "noNamespaceSchemaLocation"
    // value, the namespace value or the schemaLocation value depending
    // on user options.
    try {
      // The first attempt goes through the catalogs only (resolveDirectly is false), so an
      // unmapped location yields null here.
      schemaLocationURL = resolveLocation(location, baseUrl != null ? baseUrl.toString() : null, namespace, false);
    } catch (MalformedURLException e) {
      if (logger.isDebugEnabled()){
        logger.debug(e, e);
      }
    }
    String validationMessage = null;

    // A catalog hit gets no validation message and an unknown line (-1).
    if (schemaLocationURL != null) {
      filesList.add(new SchemaLocation(schemaLocationURL, validationMessage,
          new SchemaDeclarationLocatorImpl(-1, location)));

      situationResolved = true;
    }

    // This did not resolve through the catalogs. Interpret the location
    // relative to the base URL and resolve the absolute URL.
    if (!situationResolved) {
      // With no base URL and no catalog hit, nothing is added for this location.
      if (baseUrl != null) {
        /* The (fileName + path) of the current file. In order to resolve
         relative paths this file is made absolute URL. */
        URL targetXmlFileUrl = null;
        try {
          // Construct the "absolute" URL of the target schema location.
          targetXmlFileUrl = URLUtil.correct(new URL(baseUrl, URLUtil.correct(location, false)));
          
          // The base URL's user info is attached to the schema URL, so both carry the same user
          // and password.
          String password = baseUrl.getUserInfo();
          if (password != null) {
            //use the password if necessary
            targetXmlFileUrl = URLUtil.attachUserInfo(targetXmlFileUrl, 
                URLUtil.extractUser(password), 
                URLUtil.extractPassword(password).toCharArray(), 
                false);
          } 
          // The absolute URL is tried against the catalogs again. resolveDirectly makes it fall
          // back to the URL itself.
          schemaLocationURL = resolveLocation(targetXmlFileUrl.toString(), baseUrl.toString(), namespace, true);
        } catch (MalformedURLException e) {
          if (logger.isDebugEnabled()) {
            logger.debug("Invalid Schema url: " + e, e);
          }
          // The entry below is still added, with a null URL and this message.
          validationMessage = ErrorFormatter.formatError(e, location, 8);
        }

        // It does not matter whether we have an error message or not.
        // Even if we have an invalid URL we add that schema to the
        // list.
        filesList.add(new SchemaLocation(schemaLocationURL, validationMessage,
            new SchemaDeclarationLocatorImpl(-1, location)));
        if (logger.isDebugEnabled()) {
          logger.debug("Created schema location: "
              + (schemaLocationURL != null ? URLUtil.clearUserInfo(schemaLocationURL.toString()) : null));
        }
      }
    }
  }

  /**
   * Records root details on the first element, gathers CSS from link and style elements, and ends
   * the parse by throwing FirstOpeningTagDetectedException once isDone() holds.
   */
  @Override
  public void startElement(String uri, String localName, String qName, Attributes attrs)
      throws SAXException, FirstOpeningTagDetectedException{
    // Register we've found the first opening tag.
    elementStack.push(localName);
    // Set before any other work so that processingInstruction ignores every PI after the first
    // start tag.
    seenOpeningTag = true;
    if (logger.isDebugEnabled()) {
      logger.debug("uri: " + uri);
      logger.debug("localName: " + localName);
      logger.debug("qName: " + qName);
      logger.debug("attributes: " + attrs);
      logger.debug("Locator: " + locator.getLineNumber() + " - " + locator.getColumnNumber());
    }

    // Is this the root element of the xml file?
    if (rootLocalName == null) {

      // Record only the root url and the rootLocalName.
      rootUri = uri;
      // rootLocalName being non-null marks the root as seen. reset() clears it so the next element
      // becomes the root again.
      rootLocalName = localName;

      // Copied because SAX parsers may reuse the Attributes object after this callback returns.
      rootAttributes = new AttributesImpl(attrs);
      
      // Remember the root position in the source document.
      if (locator != null) {
        rootLine = locator.getLineNumber();
        rootColumn = locator.getColumnNumber();
      }

      // Schema locations are not collected from the root of an XSL stylesheet.
      boolean notXslt = !"stylesheet".equals(rootLocalName) || !"http://www.w3.org/1999/XSL/Transform".equals(uri);
      // Only a root named stylesheet in the XSLT namespace is skipped.
      if (notXslt) {
        // Collect declared schemas.
        collectSchemaLocations(new AttributeList(attrs), baseUrl, schemaLocations);
      }

      // Check if the root element is handled by the specialized processor.
      if (BrexDataModuleHandler.isEmptyDataModule(localName, uri)) {
        // The specialized processor can only be created at the root.
        brexHandler = new BrexDataModuleHandler();
      }

      if (logger.isDebugEnabled()) {
        logger.debug("detected schemas on startElement(): " + schemaLocations);
      }
    } else if (processAll){
      // With processAll, every later element's attributes are scanned too.
      collectSchemaLocations(new AttributeList(attrs), baseUrl, schemaLocations);
    }
    
    // Advance xsd reference processing if any.
    if (brexHandler != null) {
      brexHandler.handleStartElement(localName, attrs, locator != null ? locator.getLineNumber() : -1);
    }
    
    if (isDone()) {
      // The parse is ended by this exception. It is thrown before the link and style handling, so
      // the element that ends the parse contributes no CSS.
      throw new FirstOpeningTagDetectedException("Ending xsd proc.");
    }
    
    // Matched by local name, ignoring case and namespace.
    if ("link".equalsIgnoreCase(localName)) {
      //Get the CSS
      String href = null;
      String title = null;
      String type = null;
      boolean isAlternate = false;

      for (int i = 0, max = attrs.getLength(); i < max; i++) {
        // Local names are used, so prefixed attributes such as x:href also match.
        String attName = attrs.getLocalName(i);

        if ("href".equals(attName)) {
          href = attrs.getValue(i);
        } else if ("title".equals(attName)) {
          title = attrs.getValue(i);
        } else if ("rel".equals(attName)) {
          String relValue = attrs.getValue(i);
          // For example, rel="alternate stylesheet" sets the flag. A rel of just "stylesheet" does
          // not.
          isAlternate = relValue != null && relValue.contains("alternate") && relValue.contains("stylesheet"); 
        } else if ("type".equals(attName)) {
          type = attrs.getValue(i);
        }
      }

      boolean isCSSResource = false;
      if (type != null) {
        // A substring test, so "text/css; charset=UTF-8" also counts.
        isCSSResource = type.contains(CSS_MIME_TYPE);
      } else {
        // Without a type, only a literal .css ending counts. For example, "a.css?v=1" is not
        // taken.
        isCSSResource = href != null && href.endsWith(".css");
        // Do not assume that all @link without a type value refer to CSS resources.
      }

      if (href != null && isCSSResource) {
        // Protocol-relative hrefs such as "//host/x.css" are dropped only when the document is a
        // local file.
        if (
          !href.startsWith("//") || 
          baseUrl == null || 
          !"file".equals(baseUrl.getProtocol())) {
          // Do not process protocol relative resources referred from a local file.
          CSSDescriptorPO cssDescriptorPO = new CSSDescriptorPO(href, title, isAlternate, (byte) 3);
          // Duplicates, as judged by CSSDescriptorPO equality, are added once.
          if (!cssDescriptors.contains(cssDescriptorPO)) {
            cssDescriptors.add(cssDescriptorPO);
          }
        }
      }
    } else if ("style".equalsIgnoreCase(localName)) {
      String type = null;
      // Confirm CSS type.
      for (int i = 0, max = attrs.getLength(); i < max; i++) {
        String attName = attrs.getLocalName(i);
        if ("type".equals(attName)) {
          type = attrs.getValue(i);
        }
      }
      
      // The stack is never empty here because this element was pushed above, so index 0 is the
      // root.
      if ((type != null && type.contains(CSS_MIME_TYPE)) 
          // Inside an HTML root the <style> element is accepted without a type.
          || "html".equalsIgnoreCase((String) elementStack.get(0))) {
        // Text then accumulates through characters() until the matching end tag.
        styleBuffer = new StringBuilder();
      }
    }
  }

  /**
   * Pops the element stack before anything else, so isDone() and the style check see the parent
   * chain.
   */
  @Override
  public void endElement(String uri, String localName, String qName)
      throws SAXException {
    elementStack.pop();
    
    if (brexHandler != null) {
      brexHandler.handleEndElement(localName);
    }
    
    super.endElement(uri, localName, qName);
    
    if ("style".equalsIgnoreCase(localName) && styleBuffer != null) {
      // An empty style element yields no descriptor.
      if (styleBuffer.length() > 0) {
        try {
          // The style text becomes a base64 data URL. For example, "a{}" gives
          // "data:text/css;base64,YXt9" before URLUtil.correct.
          String encodedContent = Base64Encoder.encode(styleBuffer.toString().getBytes("UTF8"));
          String dataUrl = URLUtil.correct("data:" + CSS_MIME_TYPE+ ";base64," + encodedContent, true);
          CSSDescriptorPO cssDescriptorPO = new CSSDescriptorPO(dataUrl, null, false, (byte) 3);
          // Unlike links and PIs, inline styles are not checked for duplicates.
          cssDescriptors.add(cssDescriptorPO);
        } catch (UnsupportedEncodingException e) {
          // Should not happen.
          logger.error(e, e);
        }
      }
      // Cleared so text after the closing tag is not gathered.
      styleBuffer = null;
    }
  }
  
  /**
   * Whether the handler processing may be stopped.
   * <p>
   * To decide the stop of the processing is taken into account the elementStack to deal with:
   * <ul>
   * <li>HTML root element</li>
   * <li>HTML &lt;head&gt; element.</li>
   * </ul>
   * When a specialized processor exists, it decides whether processing continues.
   * 
   * @return <code>true</code> if there is no reason to advance processing.
   */
  protected boolean isDone() {
    boolean isDone = elementStack.isEmpty();
    if (processAll) {
      isDone = false;
    } else if (!isDone) {
      if (brexHandler != null) {
        isDone = !brexHandler.isActive();
      } else {
        // With stack [html], [html, head] or [html, head, link], processing continues. With [html,
        // body], or any non-html root, it is done. An empty stack is done.
        boolean htmlRoot = "html".equalsIgnoreCase((String) elementStack.get(0));
        boolean headElement = elementStack.size() >= 2 && "head".equalsIgnoreCase((String) elementStack.get(1));
        isDone = !htmlRoot || elementStack.size() >= 2 && !headElement;
      }
    }
    return isDone;
  }
  
  /**
   * Only PIs before the root element are considered.
   */
  @Override
  public void processingInstruction(String target, String data) throws SAXException {
    if (seenOpeningTag) {
      return;
    }
    if (XML_STYLESHEET_PI.equals(target)) {
      // As it is a global PI, deal only with declarations that are before the first element (root).
      String type = BasicXmlUtil.getFromPIDataPseudoAttribute(data, "type", true);
      String url = BasicXmlUtil.getFromPIDataPseudoAttribute(data, "href", true);
      String ext = URLUtil.getExtension(url);
      // Here the type must equal "text/css" exactly. Only when the type is absent does a css
      // extension (any case) qualify.
      boolean isCSSResource = CSS_MIME_TYPE.equals(type) || type == null && "css".equalsIgnoreCase(ext);
      
      if (isCSSResource) {
        String media = BasicXmlUtil.getFromPIDataPseudoAttribute(data, "media", true);
        // Only a missing media, or exactly "screen" or "all", is accepted. For example, "screen,
        // print" is rejected.
        boolean hasProperMedia = media == null || "screen".equals(media) || "all".equals(media);
        if (hasProperMedia) {
          String title = BasicXmlUtil.getFromPIDataPseudoAttribute(data, "title", true);
          if (title != null) {
            title = title.trim();
          }

          String alternate = BasicXmlUtil.getFromPIDataPseudoAttribute(data, "alternate", true);
          // Only alternate="yes" marks the stylesheet as alternate.
          CSSDescriptorPO cssDescriptorPO = new CSSDescriptorPO(url, title, "yes".equals(alternate), (byte) 2);
          if (!cssDescriptors.contains(cssDescriptorPO)) {
            cssDescriptors.add(cssDescriptorPO);
          }
        }
      }
    }
  }
  
  /**
   * @return The root namespace.
   */
  public String getRootUri() {
    return rootUri;
  }


  /**
   * @return The root local name.
   */
  public String getRootLocalName() {
    return rootLocalName;
  }

  /**
   * @return The root attributes.
   */
  public Attributes getRootAttributes() {
    return rootAttributes;
  }

  /**
   * @return <code>true</code> if an opening tag has been seen.
   */
  public boolean hasSeenOpeningTag(){
    return seenOpeningTag;
  }

  /**
   * If a reference was processed by the specialized processor, return the reference string.
   * 
   * @return The processed reference string, if any.
   */
  public String getBrexReference() {
    return brexHandler != null ? brexHandler.getResult() : null;
  }

  /**
   * Gets the line number where detected the first target.
   * 
   * @return The line number, or -1.
   */
  public int getTargetLine() {
    return brexHandler != null ? brexHandler.getLineNumber() : -1;
  }

  /**
   * @return The root line number.
   */
  public int getRootLine() {
    int line = -1;
    // Before the root is seen, this reports the parser's current position.
    if (rootLocalName != null) {
      line = rootLine;
    } else if (locator != null) {
      line = locator.getLineNumber();
    }
    return line;
  }

  /**
   * @return The root column number.
   */
  public int getRootColumn() {
    int column = -1;
    if (rootLocalName != null) {
      column = rootColumn;
    } else if (locator != null) {
      column = locator.getColumnNumber();
    }
    return column;
  }
  
  /**
   * Collects the text of a style element, if one is being read.
   * 
   * @param ch The characters buffer.
   * @param start The start offset.
   * @param length The length of the text.
   */
  @Override
  public void characters(char[] ch, int start, int length) throws SAXException {
    // The superclass gets the characters first, whatever the style state.
    super.characters(ch, start, length);
    if (styleBuffer != null) {
      styleBuffer.append(ch, start, length);
    }
  }

  /**
   * Resets the root namespace.
   */
  public void resetRootUri() {
    // Root detection uses rootLocalName, so the next element is not treated as a new root.
    rootUri = null;
  }

  /**
   * Resets the content of the handler.
   */
  public void reset() {
    // Collected schema locations, CSS descriptors, seenOpeningTag, processAll and any open style
    // buffer are kept.
    rootAttributes = null;
    rootLocalName = null;
    rootUri = null;
    rootLine = -1;
    rootColumn = -1;
    brexHandler = null;

    elementStack.clear();
  }

}
