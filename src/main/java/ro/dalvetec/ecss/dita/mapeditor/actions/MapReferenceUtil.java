package ro.dalvetec.ecss.dita.mapeditor.actions;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Stack;

import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.io.FileSystemUtil;
import ro.dalvetec.basic.util.Equaler;
import ro.dalvetec.basic.util.URLInfo;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.basic.xml.BasicXmlUtil;
import ro.dalvetec.document.ComponentBindableDocument;
import ro.dalvetec.document.ContentDocument;
import ro.dalvetec.ecss.dita.DitaBatch;
import ro.dalvetec.ecss.dita.DitaContext;
import ro.dalvetec.ecss.dita.DitaElementUtil;
import ro.dalvetec.ecss.dita.DitaSupport;
import ro.dalvetec.ecss.dita.DITAAccess;
import ro.dalvetec.ecss.dita.HrefInfo;
import ro.dalvetec.ecss.dita.mapeditor.model.TopicModel;
import ro.dalvetec.ecss.dita.reference.ditavalref.DitavalrefStackUtil;
import ro.dalvetec.ecss.dita.reference.keyref.KeyInfo;
import ro.dalvetec.ecss.dom.AuthorElementImpl;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.node.AuthorParentNode;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.options.TitleBasedFilenameGenerationOptions;
import ro.dalvetec.outline.ITokenItem;
import ro.dalvetec.outline.LiveTreeModel;
import ro.dalvetec.outline.item.TokenItem;
import ro.dalvetec.outline.xml.Attribute;
import ro.dalvetec.outline.xml.AttributeUtil;
import ro.dalvetec.outline.xml.XmlTagItem;
import ro.dalvetec.syntaxhighlight.marker.TokenMarkerFactory;
import ro.dalvetec.template.TemplateContentInfo;
import ro.dalvetec.template.TemplateTextUtil;
import ro.dalvetec.xml.ProxyNamespaceMapping;

/**
 * Map references utility methods.
 */
public class MapReferenceUtil {

  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(MapReferenceUtil.class.getName());


  /**
   * Check if nodes are containing references.
   * 
   * @param nodes The specified list of nodes.
   * @return <b>true</b> if contains them.
   */
  public static boolean containsReference( AuthorNode[] nodes) {
     boolean contains = false;
     if (nodes != null){
       for (int i = 0; i < nodes.length; i++) {
         AuthorNode authorNode = nodes[i];
         //Take the element wrapped by a map/map wrapper, if any.
         authorNode = skipMapWrapper(authorNode);
         if (authorNode.getType() == AuthorNode.NODE_TYPE_ELEMENT){
           AuthorElementImpl authorElement = (AuthorElementImpl)authorNode;
           if (authorElement.getParent() != null && authorElement.getParent().getType() == AuthorNode.NODE_TYPE_DOCUMENT){
             // the parent of the element is a node of type 2
             contains = true;
             break;
           }
           //check if is a reltable
           String cssClass = "class";
           AttrValue valueOfClass = authorElement.getAttribute( cssClass);
           if (valueOfClass != null && valueOfClass.getValue().contains(" map/reltable ")){
             contains = true;
             break;
           }
           //try to get the value of href attribute.
           String attributeQName = "href";
           valueOfClass = authorElement.getAttribute( attributeQName);
           if (valueOfClass != null){
             if (valueOfClass.getValue() != null) {
               contains = true;
               break;
             }
           } else {
             //try to get the value of mapref attributes
             attributeQName = "mapref";
             valueOfClass = authorElement.getAttribute( attributeQName);
             if (valueOfClass != null){
               if (valueOfClass.getValue() != null) {
                 contains = true;
                 break;
               }
             } else {
               //try to get value of keyref attribute
               attributeQName = "keyref";
               valueOfClass = authorElement.getAttribute( attributeQName);
               if (valueOfClass != null){
                 if (valueOfClass.getValue() != null) {
                   contains = true;
                   break;
                 }
               } else {
                  //try to get attribute keys
                  attributeQName = "keys";
                  valueOfClass = authorElement.getAttribute( attributeQName);
                  if (valueOfClass != null){
                    contains = true;
                    break;
                  }
               }
             }
           }
         }
       }
     }
    
    return contains;
  }
  
  /**
   * Return the element from map/map wrapper.
   * 
   * In order to return the real element
   * we have to take the map/map element and get
   * the parent of its parent.
   *
   *@param authorNode The node to process.
   * @return The skipped map wrapper.
   */
  public static AuthorNode skipMapWrapper( AuthorNode authorNode){
    AuthorNode elementToProcess = authorNode; 
    if (authorNode.getType() == AuthorNode.NODE_TYPE_ELEMENT){
      AuthorElement authorElement = (AuthorElement)authorNode;
      String cssClass = "class";
      // get the attribute class
      AttrValue valueOfClass = authorElement.getAttribute( cssClass);
      if (valueOfClass != null){
        if (valueOfClass.getValue().contains( " map/map ")){
          //the element is a map wrapper
          //verify if the parent is not null
          if (authorNode.getParent() != null && authorNode.getParent().getParent() != null){
            elementToProcess = authorNode.getParent().getParent();
          }
        }
      }
    }
    return elementToProcess;
  }
  
  /**
   * Update relative paths of all the references in the map.
   * @param mapEditorActionHost MapEditor.
   * @param files Old position of the file.
   * @return <b>true</b> if references were updated.
   */
  public static boolean updateReferences(MapEditorActionHost mapEditorActionHost, Collection<URL> files) {
    boolean referencesUpdated = false;
    if (files != null && mapEditorActionHost != null && mapEditorActionHost.getMapController() != null &&
        mapEditorActionHost.getMapController().getDocumentInfo() != null) {
      // Refresh the view if any of the files affects the key scopes
      LinkedHashMap<String, KeyInfo> modelNodeKeyInfo = mapEditorActionHost.checkNode(null).getKeys();
      for (URL file: files) {
        if (DitaElementUtil.isKeyScopeAffected(file, modelNodeKeyInfo)) {
          mapEditorActionHost.refreshView();
          break;
        }
      }
      
      try {
        // Start update
        DitaBatch.beginBatch();
        URL xmlBaseURL = mapEditorActionHost.getMapController().getDocumentInfo().getXMLBaseURL();
        LinkedHashMap<String, KeyInfo> mapEditorKeys = null;
        if (DitaContext.getCurrent() != null) {
          mapEditorKeys = DitaContext.getCurrent().getKeys(xmlBaseURL);
        }
        List<AuthorNode> relatedNodes = new ArrayList<>();
        //Collect all nodes that contains these files as references. 
        collectReferencingNodes(mapEditorActionHost.getTopicModel(), files, relatedNodes, mapEditorKeys);
        
        //Fix now the relative path of these nodes. 
        for (int i = 0; i < relatedNodes.size(); i++) {
          AuthorNode authorNode = relatedNodes.get(i);
          HrefInfo hrefInfo = DitaSupport.getHrefInfo(authorNode, mapEditorKeys);
          if (hrefInfo != null) {
            mapEditorActionHost.setNodeText(authorNode,  hrefInfo.getHrefValue());
          }
          referencesUpdated = true;
          //find the first content node of type 7
          if (authorNode instanceof AuthorParentNode 
              && authorNode.getOwnerDocument() != null) {
            AuthorNode contentNode = null;
            List<AuthorNode> contentNodes = ((AuthorParentNode) authorNode).getContentNodes();
            for (int j = 0; j < contentNodes.size(); j++) {
              if (contentNodes.get(j).getType() == AuthorNode.NODE_TYPE_REFERENCE) {
                contentNode = contentNodes.get(j);
                break;
              }
            }
            if (contentNode != null && contentNode.getOwnerDocument() != null) {
              //Refresh it. 
              mapEditorActionHost.refreshNode( contentNode);
            }
          }
        }
      } finally {
        // End update
        DitaBatch.endBatch();
      }
    }
    return referencesUpdated;
  }
  
  
  /**
   * Collect referencing nodes.
   * @param model The map model.
   * @param referencedFiles Files to process. 
   * @param relatedNodes Output result.
   * @param keyMap All keys in the current scope.
   */
  public static void collectReferencingNodes(
      TopicModel model,
      Collection<URL> referencedFiles,
      List<AuthorNode> relatedNodes, LinkedHashMap<String, KeyInfo> keyMap) {
      Object mapDocumentModelRoot = model.getRoot();
      collectMatchingNodes( model, mapDocumentModelRoot, referencedFiles, relatedNodes, keyMap);
  }
  
  /**
   * Collect referencing node for the specified file.
   * @param mapDocumentModel The map model.
   * @param file The file to process.
   * @param relatedNodes Output result.
   * @param keyMap All keys in the current scope.
   */
  public static void collectReferencingNodesForUrl(
      TopicModel mapDocumentModel,
      URL file,
      List<AuthorNode> relatedNodes, LinkedHashMap<String, KeyInfo> keyMap) {
      Object mapDocumentModelRoot = mapDocumentModel.getRoot();
      List<URL> referencedFiles = new ArrayList<>();
      referencedFiles.add(file);
      collectMatchingNodes(mapDocumentModel, mapDocumentModelRoot, referencedFiles, relatedNodes, keyMap);
  }
  
  /**
   * Collect all matching nodes starting from a node.
   * @param model The map model.
   * @param startNode The node to start from.
   * @param referencedFiles The files to look for.
   * @param relatedNodes Result list with the nodes related.
   * @param keyMap Keymap use to resolve key references in the map.
   */
   private static void collectMatchingNodes(
      TopicModel model,
      Object startNode,
      Collection<URL> referencedFiles,
      List<AuthorNode> relatedNodes, LinkedHashMap<String, KeyInfo> keyMap) {
    if (startNode != null) {
      if (startNode instanceof AuthorNode) {
        AuthorNode root = (AuthorNode) startNode;
        
        HrefInfo mapRefInfo = DitaSupport.getHrefInfo( root);
        //only if is equal with the wanted file.
        if (mapRefInfo != null) {
          URL referenceURL = mapRefInfo.getReferenceURL();
          if (referenceURL != null) {
            for (URL fileURL : referencedFiles) {
              if (Equaler.verifyEquals(URLUtil.getEditorLocationKey(fileURL, true),
                  URLUtil.getEditorLocationKey(referenceURL, true))) {
                relatedNodes.add( root);
                break;
              }
            }
          }
        }
      }
      //Do the same thing for the children
      List<Object> contentNodes = model.getChildren(startNode);
      for (Object contentNode : contentNodes) {
        collectMatchingNodes( model, contentNode, referencedFiles, relatedNodes, keyMap);
      }
    }
  }

  /**
   * Fill topic content, additional to the title.
   *   
   * @param topicTitle Topic title.
   * @param id The id of the topic if the file is created in map, or <code>null</code>
   *           if the file was not previously registered in map.
   * @param fileType The template content.
   * @param templateURL The specified template URL.
   * @return The template content.
   */
  public static String buildTopicContent(String topicTitle, String id, String fileType, String templateURL) {
    String content;
    
    if (MarkupTextUtil.isEmptyContent(templateURL)) {
      String idVal;
      if (id == null 
          || id.trim().isEmpty()
          || !Options.getInstance().getBooleanProperty("new.dita.topic.use.file.name.for.root.id")) {
        idVal = null;
      } else {
        idVal = toValidFileName(id);
      }
      content = MarkupTextUtil.applyTemplateTitle(topicTitle, idVal, fileType);
    } else {
      content = MapReferenceUtil.applyTitleToTemplate(
          topicTitle, id, fileType);
    }

    return content;
  }
  
  /**
   * Whether the specified doc type has a title element inside the template. 
   * @param docType DocType init to check.
   * @param templateURL The template URL.
   * @return if the specified doc type has a title element.
   * @throws BadLocationException 
   */
  public static boolean hasTitleElement(String docType, String templateURL) throws BadLocationException {
    if (MarkupTextUtil.isEmptyContent(templateURL)) {
      return MarkupTextUtil.hasTitleMarkup(docType);
    }
    ComponentBindableDocument doc = new ContentDocument
        (TokenMarkerFactory.newTokenMarker("text/xml"), true, true, false);
    doc.insertString(0, docType, null);
    return hasTitle(doc.getLiveTreeModel());
  }

  /**
   * Apply a title on a template content.
   * 
   * @param topicTitle The title to apply.
   * @param id The id of the topic if the file is created in map, or <code>null</code>
   *           if the file was not previously registered in map.
   * @param tmplate The template.
   * @return The final content.
   */
  public static String applyTitleToTemplate(String topicTitle, String id, String tmplate) {
    boolean useFileNameForId = Options.getInstance().getBooleanProperty("new.dita.topic.use.file.name.for.root.id");
    String topicTitleToUse;
    if (topicTitle == null || topicTitle.trim().isEmpty()) {
      topicTitleToUse = null;
    } else {
      // Avoid issues with & characters
      topicTitleToUse = BasicXmlUtil.escape(topicTitle.trim());
    }
    if (tmplate != null && (useFileNameForId || topicTitleToUse != null)) {
      TemplateContentInfo tci = TemplateTextUtil.splitAtCaret(tmplate, "");
      int caret = tci.getImposedCaretOffset();
      try {
        boolean wasChanged = false;
        ComponentBindableDocument doc = new ContentDocument
            (TokenMarkerFactory.newTokenMarker("text/xml"), true, true, false);
        doc.insertString(0, tci.getContent(), null);
       
        RootTokenInfo rootItemInfo = findTitleItem(doc.getLiveTreeModel());
        Attribute idAttribute = rootItemInfo.attribute();
        ITokenItem titleItem = rootItemInfo.item();

        if (useFileNameForId && idAttribute != null) {
          int valueStartOffset = idAttribute.getValueStartOffset();
          int valueEndOffset = idAttribute.getValueEndOffset();
          int length = valueEndOffset - valueStartOffset;
          if (id != null && !id.isEmpty()) {
            id = toValidFileName(id);
            doc.remove(valueStartOffset, length);
            doc.insertString(valueStartOffset, id, null);
            caret = TemplateTextUtil.adjustOffset(
                caret, valueStartOffset, valueEndOffset, id.length());
          }
          wasChanged = true;
        }
        
        if (topicTitleToUse != null && titleItem != null) {
          int titleOffset;
          ITokenItem matchingToken = titleItem.getMatchingTokenItem();
          if (matchingToken != null) {
            //Remove the content and replace it with the title
            titleOffset = 
                doc.getOffsetOfLineStart(titleItem.getLine() + 1) + titleItem.getColumn() + titleItem.getLength();
            int end = 
                doc.getOffsetOfLineStart(matchingToken.getLine() + 1) + matchingToken.getColumn();
            doc.remove(titleOffset, end - titleOffset);
            doc.insertString(titleOffset, topicTitleToUse, null);
            caret = TemplateTextUtil.adjustOffset(caret, titleOffset, end, topicTitleToUse.length());
            wasChanged = true;
          } else {
            //Expand the empty tag and set the title inside it
            titleOffset = 
                doc.getOffsetOfLineStart(titleItem.getLine() + 1) + titleItem.getColumn();
            String content = doc.getText(titleOffset, titleItem.getLength() - 2);
            doc.remove(titleOffset, titleItem.getLength());
            StringBuilder sb = new StringBuilder();
            sb.append(content).append(">").append(topicTitleToUse)
            .append("</").append(titleItem.getName()).append(">");
            doc.insertString(titleOffset, sb.toString(), null);
            caret = TemplateTextUtil.adjustOffset(
                caret, titleOffset, titleOffset + titleItem.getLength(), sb.length());
            wasChanged = true;
          }
        }
        if (wasChanged) {
          tmplate = doc.getText(0, doc.getLength());
          tmplate = TemplateTextUtil.insertAt(tmplate, caret, "");
        }
      } catch (BadLocationException e) {
        logger.error(e);
      }
    }
    return tmplate;
  }

  /**
   * Convert a topic title to a valid file name
   * 
   * @param topicTitle The title of topic
   * @return The valid file name
   */
  static String toValidFileName(String topicTitle) {
    // User may want invalid name, correct it
    String result = FileSystemUtil.proposeValidFileName(
        URLUtil.uncorrect(topicTitle.trim()), true);

    char firstChar = result.charAt(0);
    if ((firstChar >= '0' && firstChar <= '9') || firstChar == '.' || firstChar == '-') {
      // Do not start the name with a digit, '.' or '-'
      result = "_" + result; 
    }
    TitleBasedFilenameGenerationOptions titleBasedOptions = (TitleBasedFilenameGenerationOptions)Options.getInstance().getObjectProperty(
        "Filename_generation_from_topic_title_options");
    if (titleBasedOptions.getHowToGenerateFilenameFromTitle() == 0) {
      result = result.replace("_",  titleBasedOptions.getCharToReplaceSpacesWith());
    }
    return result;
  }
  
  /**
   * Find the title item and the attribute of the root element.
   * 
   * @param ebm The document.
   * @return The found title item and attribute.
   * @throws BadLocationException 
   */
  private static RootTokenInfo findTitleItem(LiveTreeModel ebm) throws BadLocationException {
    TokenItem foundToke = null;
    Attribute idAttr = null;
    // A document without its outline (the text engine builds it) has no items.
    ITokenItem ti = ebm != null ? ebm.getCurrentItem() : null;
    if (ti instanceof XmlTagItem) {
      //Search for the attribute with an empty local name
      XmlTagItem rootTag = (XmlTagItem) ti;
      List<Attribute> attrs = AttributeUtil.getAttributes(
          new ProxyNamespaceMapping(), rootTag, ebm.getSyntaxDocument());
      for (Attribute attr : attrs) {
        if ("".equals(attr.getLocalName())) {
          idAttr = attr;
          break;
        }
      }
      //Search for title
      TokenItem firstChild = (TokenItem) ebm.getChild(rootTag, 0);
      if (firstChild != null) {
        String name = firstChild.getName();
        if ("title".equals(name) || "glossterm".equals(name)) {
          foundToke = firstChild;
        }
        if (foundToke == null && "booktitle".equals(name)) {
          //Get the first child
          TokenItem titleChild = (TokenItem) ebm.getChild(firstChild, 0);
          if (titleChild != null && "mainbooktitle".equals(titleChild.getName())) {
            foundToke = titleChild;
          }
        }
      }
    }
    return new RootTokenInfo(foundToke, idAttr);
  }
  
  /**
   * Find if the model contains a title.
   * 
   * @param ebm The document.
   * @return <code>true</code> if it contains the title markup
   * @throws BadLocationException 
   */
  public static boolean hasTitle(LiveTreeModel ebm) throws BadLocationException {
    RootTokenInfo findTitleItem = findTitleItem(ebm);
    return findTitleItem.item != null;
  }
  
  /**
   * Find if the model contains the attribute id.
   * 
   * @param ebm The document.
   * @return <code>true</code> if the model has the attribute id.
   * @throws BadLocationException 
   */
  public static boolean hasIdAttribute(LiveTreeModel ebm) throws BadLocationException {
    RootTokenInfo findTitleItem = findTitleItem(ebm);
    return findTitleItem.attribute != null;
  }
  
  /**
   * Attach key scope context information.
   * 
   * @param elemWithReferenceAttribute Element with href, conref, keyref attribute.
   * @param referenceURL Reference URL to be updated.
   * @return The updated initial URL with key scope context.
   * @throws MalformedURLException 
   */
  public static URL attachKeyscopeContext (AuthorElementImpl elemWithReferenceAttribute, URL referenceURL) throws MalformedURLException {
    URL updatedURL = referenceURL;
    // Attach keyscope context info
    AttrValue keyref = elemWithReferenceAttribute.getAttribute("keyref");
    AuthorDocument ownerDocument = elemWithReferenceAttribute.getOwnerDocument();
    URL currentMapUrl = ownerDocument != null ? new URL(ownerDocument.getSystemID()) : null;
    if (keyref != null) {
      KeyInfo keyInfo = null;
      String keyrefValue = keyref.getValue();
      LinkedHashMap<String, KeyInfo> keys = DITAAccess.getKeys(currentMapUrl);
      if (keys != null) {
        int indexOf = keyrefValue.indexOf('/');
        String key = (indexOf == -1) ? keyrefValue : keyrefValue.substring(0, indexOf);
        if (!keys.containsKey(key)) {
          // The key is not known; resolve the reference using the keyscope contexts
          String[] keyscopeContexts = DITAAccess.getURLKeyScopeContexts(currentMapUrl);
          String keyToUse = DITAAccess.rewriteKeyref(keyscopeContexts, keys, elemWithReferenceAttribute, keyrefValue);
          if (keyToUse != null) {
            keyrefValue = keyToUse;
          }
        } 
      }
      
      String originalNotKeyScopedKeyName = null;
      if (keys != null) {
        keyInfo = keys.get(keyrefValue);
      }
      if (keyInfo != null) {
        originalNotKeyScopedKeyName = keyInfo.getOriginalNotKeyScopedKeyName();
      }
      
      updatedURL = DITAAccess.attachKeyScopeInformation(referenceURL, keyrefValue, currentMapUrl != null ? currentMapUrl.toString() : null, originalNotKeyScopedKeyName);
    } else if (currentMapUrl != null) {
      // Append regular keyscope name and URL for map URL.
      URLInfo urlInfo = URLUtil.getURLInfo(referenceURL);
      urlInfo.addCustomQueryParam("KeyscopeContextOffset", String.valueOf(elemWithReferenceAttribute.getStartOffset()));
      urlInfo.addCustomQueryParam("KeyscopeContextMapURL", URLUtil.encodeURIComponent(currentMapUrl.toString()));
      updatedURL = urlInfo.getURL(true, true, true);
    }
    
    return attachDitavalrefStack(elemWithReferenceAttribute, updatedURL);
  }

  /**
   * Build and attach DITAVAL stack.
   * 
   * @param elemWithReferenceAttribute Element with href, conref, keyref attribute.
   * @param referenceURL Reference URL to be updated.
   * 
   * @return Updated reference with stack informations attached.
   * 
   * @throws MalformedURLException Result URL malformed.
   */
  public static URL attachDitavalrefStack(AuthorElementImpl elemWithReferenceAttribute, URL referenceURL) throws MalformedURLException {
    Stack<String> ditavalrefStack = DitavalrefStackUtil.buildStack(elemWithReferenceAttribute);
    if(ditavalrefStack != null && !ditavalrefStack.isEmpty()){
      URLInfo urlInfo = URLUtil.getURLInfo(referenceURL);
      urlInfo.addCustomQueryParam("DitavalrefStack", DitavalrefStackUtil.encodeStack(ditavalrefStack));
      referenceURL = urlInfo.getURL(true, true, true);
    }
    return referenceURL;
  }

  /**
   * Root token information class.
   *
   */
  public static class RootTokenInfo {
    
    /**
     * The root toke. 
     */
    private TokenItem item;
    /**
     * The attribute.
     */
    private Attribute attribute;

    /**
     * Constructor.
     * @param item The token.
     * @param attribute The attribute.
     */
    public RootTokenInfo(TokenItem item, Attribute attribute) {
      super();
      this.item = item;
      this.attribute = attribute;
    }

    /**
     * @return The found root token.
     */
    public TokenItem item() {
      return item;
    }

    /**
     * @return The found attribute.
     */
    public Attribute attribute() {
      return attribute;
    }
    
  }

}
