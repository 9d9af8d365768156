package ro.dalvetec.xml.transformer;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Comment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ro.dalvetec.basic.util.Equaler;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.basic.xml.BasicXmlUtil;
import ro.dalvetec.basic.xml.dom.LocationDomParser;
import ro.dalvetec.basic.xml.dom.location.NodeRange;
import ro.dalvetec.diff.dom.DomNodes;
import ro.dalvetec.exml.editor.ReaderProvider;
import ro.dalvetec.exml.editor.xmleditor.transform.TransformationParameter;
import ro.dalvetec.exml.serialize.DomSerializer;
import ro.dalvetec.exml.serialize.SerializerOptions;
import ro.dalvetec.xml.catalogresolver.CatalogResolverFactory;
import ro.dalvetec.xml.parser.ParserCreator;

/**
 * Collects the xsl:param declarations of a stylesheet and of every stylesheet it imports or
 * includes. Each name is kept once, taken from the sheet closest to the root.
 */
public class StylesheetParameters {


  /**
   * Logger for logging
   */
  private static final Logger LOG = LoggerFactory.getLogger(StylesheetParameters.class);

	
  /**
   * The parameters list.
   */
  private Set<TransformationParameter> parameters = new ParameterSet();
  /**
   * The <code>ImportedParams</code> of the parsed stylesheets, by stylesheet URL.
   */
  private Map<String, ImportedParams> parsedSheets = new HashMap<String, ImportedParams>();


  /**
   * Set the parameters from the stylesheet.
   * 
   * @param styleSheetURL The sheet URL.
   * @param contentHandler Provides the stylesheet content, may be <code>null</code>.
   */
  public StylesheetParameters(String styleSheetURL, ReaderProvider contentHandler){
    // Parsing fills parsedSheets first. The merge below keeps, for each name, the declaration with
    // the lowest level. On equal levels, the entry visited later in the map replaces the earlier
    // one.
    parseStylesheet(styleSheetURL, contentHandler, 0);
    for (Iterator iterator = parsedSheets.values().iterator(); iterator.hasNext();) {
      ImportedParams sheetParams = (ImportedParams) iterator.next();
      for (TransformationParameter transformationParameter : sheetParams.parameters) {
        TransformationParameter crtParamFromSet = findByName(transformationParameter.getName(), parameters);
        if(crtParamFromSet == null){
          parameters.add(transformationParameter);
        } else{
          // Already in the set
          if(transformationParameter.getLevel() <= crtParamFromSet.getLevel()){
            parameters.remove(crtParamFromSet);
            parameters.add(transformationParameter);
          }
        }
      }
    }
  }

  /**
   * Search for a <code>TransformationParameter</code> with a specific name.
   * 
   * @param name 				The parameter name.
   * @param lookInParameters 	List of <code>TransformationParameter</code> in which to search.
   * 
   * @return The found <code>TransformationParameter</code> or <code>null</code> if it doesn't exist.
   */
  public static TransformationParameter findByName(String name, Set<TransformationParameter> lookInParameters){
    // Returns the first parameter whose name matches, or null when none does or the set is empty.
    if(!lookInParameters.isEmpty()){
      for (TransformationParameter p : lookInParameters) {
        if (Equaler.verifyEquals(name, p.getName())) {
          return p;
        }
      }
    }
    return null;
  }
  
  /**
   * Gets the parameters of the current stylesheet URL.
   * 
   * @param styleSheetURL The sheet URL.
   * @param handler Provides the stylesheet content, may be <code>null</code>.
   * @param level   The level in the included/imported stylesheet hierarchy
   *                
   */
  private void parseStylesheet(String styleSheetURL, ReaderProvider handler, int level){
    // Imports are parsed one level deeper and includes at the same level. The level later decides
    // which duplicate declaration wins.
    ImportedParams paramsFound = null;
    paramsFound = parsedSheets.get(styleSheetURL);
    // A sheet already seen is parsed again only when it is now reached at a shallower level, so
    // the recorded depth is the smallest one found.
    if (paramsFound == null || level < paramsFound.depth) {
      Set<TransformationParameter> paramsSet = new ParameterSet();

      Reader reader = null;
      if(handler != null){
        reader = handler.getReader(styleSheetURL);
      }
      try {
        LocationDomParser parser = ParserCreator.newLocationDomParser();
        // The reader is requested with the URL as given. The corrected form is used as the system
        // id, for resolving relative hrefs, and as the map key.
        styleSheetURL = URLUtil.correct(styleSheetURL, false);
        if(reader != null){
          parser.parse(reader, styleSheetURL);
        } else{
          parser.parse(styleSheetURL);
        }
        Element rootElement = parser.getDocument().getDocumentElement();
        //Enumerate all top level elements
        for (Node child = rootElement.getFirstChild(); child != null; child = child.getNextSibling()) {
          if(child.getNodeType() == Node.ELEMENT_NODE && 
              "http://www.w3.org/1999/XSL/Transform".equals(child.getNamespaceURI()) && 
              Equaler.verifyEquals(child.getLocalName(), "param")){
            //Stylesheet parameter.
            Element paramElem = (Element)child;
            String paramName = paramElem.getAttribute("name");
            // A prefixed name is stored in Clark form, for example "p:x" with xmlns:p="urn:a"
            // becomes "{urn:a}x". The mapping is looked up on the param element, then on the root
            // element. If neither declares it, the prefix itself is used, giving "{p}x".
            if(paramName.indexOf(':') != -1){
              //Compute a local name
              int delimIndex = paramName.indexOf(':');
              String paramNSPrefix = paramName.substring(0, delimIndex);
              String paramlocalName = paramName.substring(delimIndex+1);
              //Search for the XMLNS mapping
              String xmlnsValue = paramElem.getAttribute("xmlns:" + paramNSPrefix);
              // DOM getAttribute returns an empty string for a missing attribute, so blank is the
              // case that actually means "not declared".
              if(xmlnsValue == null || xmlnsValue.trim().length() == 0){
                xmlnsValue = rootElement.getAttribute("xmlns:" + paramNSPrefix);
                if(xmlnsValue == null || xmlnsValue.trim().length() == 0){
                  //If cannot find a mapping, we use the default, the prefix
                  xmlnsValue = paramNSPrefix;
                } 
              }
              paramName = '{' + xmlnsValue + '}' + paramlocalName;
            }
            TransformationParameter param = new TransformationParameter(paramName, null);

            // "yes", "true" and "1" mark the parameter static, in any letter case. Any other value
            // leaves the default.
            String staticAttr = paramElem.getAttribute("static");
            if (!staticAttr.isEmpty()) {
              staticAttr = staticAttr.toLowerCase();
              if ("yes".equals(staticAttr)
                  || "true".equals(staticAttr)
                  || "1".equals(staticAttr)) {
                param.setStatic(true);
              }
            }
            param.setSystemID(styleSheetURL);
            param.setLevel(level);
            param.setDetected(true);
            paramsSet.add(param);

            //calculate defaults values            
            String selectValue = paramElem.getAttribute("select");
            // A non-empty select attribute takes precedence over the element content.
            if(selectValue != null && selectValue.length() > 0){
              //The "select" attribute gives the default value
              param.setDefaultValue(selectValue);
            } else {
              //3 possible cases: 
              // - return at least one text node other the white space are the children
              //     This should be the default value of the parameter.
              // - have a single children but this is a white space, is the same as length 0
              // - no children, at all, any type of node 

              //Dump all the children and read the result as a value.

              //this also generate the proper syntax  
              StringWriter strWriter = new StringWriter();
              SerializerOptions opt = new SerializerOptions("xml", "UTF-8", false);
              opt.setOmitXmlDeclaration(true);
              opt.setIndentSize(2);
              opt.setPreserveWhitespace(true);
              DomSerializer dfsSerializer = new DomSerializer(strWriter, opt);              

              //Serialize children
              for (Node childrenNodes = paramElem.getFirstChild(); childrenNodes != null; childrenNodes = childrenNodes.getNextSibling()) {
                dfsSerializer.serialize(childrenNodes);
              }
              String finalStrValue = strWriter.toString();
              // Blank serialized content falls back to the element's text. If that is blank too,
              // the default stays null instead of an empty string.
              if(finalStrValue.trim().length() == 0){
                //If the serialization gives nothing, get the string value of the node.
                finalStrValue = BasicXmlUtil.getAllText(paramElem);
                if(finalStrValue.trim().length() == 0){
                  //Empty values are not considered useful to be saved.
                  finalStrValue = null;
                }
              }
              if(finalStrValue != null){
                finalStrValue = finalStrValue.trim();
              }
              param.setDefaultValue(finalStrValue);
            }

            // Get the comment from the closest preceding comment or element
            for (Node prev = child.getPreviousSibling(); prev != null; prev = prev.getPreviousSibling()) {
              boolean match = false;
              switch (prev.getNodeType()) {
              case Node.ELEMENT_NODE:
                if (prev.getNamespaceURI() != null && (!"http://www.w3.org/1999/XSL/Transform".equals(prev.getNamespaceURI())) && (!"".equals(prev.getNamespaceURI()))) {
                  //Take the text of any element other that those in the XSL namespace. 
                  String comm = BasicXmlUtil.getAllText(prev);
                  if (comm != null && comm.length() > 0) {
                    param.setComment(comm);
                  }
                }
                // Any element ends the search.
                match = true;
                break;

              case Node.COMMENT_NODE:
                String comm = ((Comment) prev).getNodeValue();
                if (comm != null && comm.trim().length() > 0) {
                  param.setComment(comm);
                }
                match = true;
                break;

              default:
                match = false;
              }
              if (match) {
                break;
              }
            }
            // Positions are set only when the parser recorded a range for the element.
            NodeRange br = DomNodes.getNodeRange(paramElem);
            if (br != null) {
              param.setStartLine(br.getSyntacticRange().getStartLine());
              param.setStartColumn(br.getSyntacticRange().getStartColumn());
              param.setEndLine(br.getEndElementSyntacticRange().getEndLine());
              param.setEndColumn(br.getEndElementSyntacticRange().getEndColumn());
            }
          }
        }
        // Record this sheet before following its imports and includes, so cycles stop here.
        parsedSheets.put(styleSheetURL, new ImportedParams(level, paramsSet));
        // Elements are matched by qualified name using the root element's prefix. A direct
        // self-reference is skipped.
        NodeList includedElements = rootElement.getElementsByTagName(rootElement.getPrefix() == null ? "import" : rootElement.getPrefix() + ":import");
        if (includedElements != null) {
          for (int i = 0; i < includedElements.getLength(); i++) {
            Element par = (Element) includedElements.item(i);
            String importedParamsUrl = par.getAttribute("href");
            if (!importedParamsUrl.isEmpty()) {
              String importedParamsURI = CatalogResolverFactory.getResourceURIResolver().resolveURI(importedParamsUrl, styleSheetURL);
              if(importedParamsURI == null){
                importedParamsURI = URLUtil.makeAbsolute(styleSheetURL, importedParamsUrl);
              }
              if (!styleSheetURL.equals(importedParamsURI)) {
                parseStylesheet(importedParamsURI, handler, level + 1);
              }
            }
          }
        }
        // Included sheets keep the current level, so their params compete with this sheet's on
        // equal terms.
        includedElements = rootElement.getElementsByTagName(rootElement.getPrefix() == null ? "include" : rootElement.getPrefix() + ":include");
        if (includedElements != null) {
          for (int i = 0; i < includedElements.getLength(); i++) {
            Element par = (Element) includedElements.item(i);
            String importedParamsUrl = par.getAttribute("href");
            if (!importedParamsUrl.isEmpty()) {
              String importedParamsURI = CatalogResolverFactory.getResourceURIResolver().resolveURI(importedParamsUrl, styleSheetURL);
              if(importedParamsURI == null){
                importedParamsURI = URLUtil.makeAbsolute(styleSheetURL, importedParamsUrl);
              }
              if (!styleSheetURL.equals(importedParamsURI)) {
                parseStylesheet(importedParamsURI, handler, level);
              }
            }
          }
        }
      } catch(SAXException e){
        // A sheet that fails to parse is still recorded, with whatever params were collected
        // before the failure. It is therefore not parsed again at the same or a deeper level.
        LOG.debug(e.toString(), e);
      } catch (IOException e) {
        LOG.debug(e.toString(), e);
      }
      paramsFound = new ImportedParams(level, paramsSet);
      parsedSheets.put(styleSheetURL, paramsFound);
    }
  }

  /**
   * Get the parameters.
   * 
   * @return The returned list.
   */
  public Set<TransformationParameter> getParameters() {
    // The set is new on each call, but it holds the same parameter objects as the internal set.
    Set<TransformationParameter> clone = new ParameterSet();
    clone.addAll(parameters);
    return clone;
  }

  /**
   * Merge the values from the given parameters list into a new list.
   * 
   * @param sourceList The source parameters list.
   */
  public Set<TransformationParameter> mergeValues(Set<TransformationParameter> sourceList) {
    // Detected parameters receive the value and XPath flag of the same-named entry in sourceList.
    // Matched entries are removed from sourceList, which the caller sees. What remains in
    // sourceList, meaning names not declared in the stylesheet, is appended afterwards.
    Set<TransformationParameter> resultSet = new ParameterSet();
    for (Iterator<TransformationParameter> iterator = parameters.iterator(); iterator.hasNext();) {
      TransformationParameter p = (TransformationParameter) iterator.next().clone();
      TransformationParameter anotherParam = takeByName(p.getName(), sourceList);
      if (anotherParam != null) {
        p.setValue(anotherParam.getValue());
        p.setHasXPathValue(anotherParam.hasXPathValue());
      }
      resultSet.add(p);
    }
    if (!sourceList.isEmpty()) {
      for (Iterator iterator = sourceList.iterator(); iterator.hasNext();) {
        resultSet.add((TransformationParameter) iterator.next());
      }
    }
    return resultSet;
  }

  /**
   * Get and remove the <code>TransformationParameter</code> with a specific name.
   * 
   * @param name The parameter name.
   * @param lookInParameters List of <code>TransformationParameter</code> in which to serch.
   * 
   * @return The found <code>TransformationParameter</code> or <code>null</code> if it doesn't exist.
   */
  private TransformationParameter takeByName(String name, Set<TransformationParameter> lookInParameters){
    // Compares names with equals and removes the match through the iterator, so the caller's set
    // shrinks by one on success.
    for (Iterator iterator= lookInParameters.iterator(); iterator.hasNext();) {
      TransformationParameter p = (TransformationParameter)iterator.next();
      if(p.getName().equals(name)){
          iterator.remove();
          return p;  
      }
    }
    return null;
  }

   /**
   * Copy a set of {@link TransformationParameter}.
   * 
   * @param parameters A set of {@link TransformationParameter}.
   * @param linkedSet <code>true</code> to return a LinkedHashSet. <code>false</code> to return a hash set.
   * 
   * @return The cloned set.
   */
  public static Set<TransformationParameter> copyParameters(
      Set<TransformationParameter> parameters, boolean linkedSet) {
    // A linked set keeps the iteration order of the source. Besides the description, only the
    // value, the XPath flag and the static flag are copied onto each new parameter.
    Set<TransformationParameter> result = linkedSet ? new LinkedHashSet<TransformationParameter>() : new ParameterSet();
    for (Iterator<TransformationParameter> iterator = parameters.iterator(); iterator.hasNext();) {
      TransformationParameter crtParam = iterator.next();
      TransformationParameter aux = new TransformationParameter(crtParam.getName(), crtParam.getValue());
      aux.setDescription(crtParam.getParamDescription());
      aux.setHasXPathValue(crtParam.hasXPathValue());
      aux.setStatic(crtParam.isStatic());
      result.add(aux);
    }
    return result;
  }

  /**
   * Container class for imported stylesheet parameters
   */
  private static class ImportedParams {
    /**
     * The depth of search where the parameters were found
     */
    int depth = 0;
    /**
     * The parameters found.
     */
    Set<TransformationParameter> parameters = new ParameterSet();

    /**
     * 
     * @param depth The search depth.
     * @param params The parameters found for that depth.
     */
    public ImportedParams(int depth, Set<TransformationParameter> params){
      this.depth = depth;
      // The given set is copied, so later changes to it do not affect the stored parameters.
      this.parameters.addAll(params);
    }
  }

}
