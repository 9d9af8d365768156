/*
 * Builds the position info for a node of a JSON or JSON schema document. The start and end line
 * and column are read from attributes in a location namespace on the node, or on its parent when
 * the node is not an element. Each attribute is removed once it has been read. If the document is
 * open in an editor whose current page is not Text, the superclass result replaces that info. If
 * it is not open at all, the Text page is imposed as the initial page.
 */
package ro.dalvetec.exml.editor.jsonanchor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ro.dalvetec.basic.util.NumberParserUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.editor.EditorContext;
import ro.dalvetec.exml.editor.EditorFileTypes;
import ro.dalvetec.exml.editor.EditorHandle;
import ro.dalvetec.exml.editor.EditorManager2;
import ro.dalvetec.exml.editor.IEditor;
import ro.dalvetec.exml.editor.TextEditor;
import ro.dalvetec.exml.editor.xmleditor.position.BaseDocumentPositionProvider;
import ro.dalvetec.exml.editor.xmleditor.position.DocumentPositionedInfoImpl;
import ro.dalvetec.exml.workspace.api.editor.WSEditor;
import ro.dalvetec.xml.xpath.XPathContext2;

/**
 * Provides the document position info for nodes of JSON documents.
 *
 */
public class JsonPositionInfoProvider extends BaseDocumentPositionProvider {
  
  /**
   * Logger.
   */
  private static final Logger logger = LoggerFactory.getLogger(JsonPositionInfoProvider.class.getName());
  /**
   * The current page is Text and the target is a text editor.
   */
  boolean isTextEditor = false;
  
  /**
   * Constructor.
   * 
   * @param context Editor context.
   */
  public JsonPositionInfoProvider(EditorContext context) {
    super(context);
  }
  
  @Override
  public DocumentPositionedInfo getPositionedInfo(
      Node node,
      XPathContext2 xpathContext) {
    // Each of the four positions is -1 when its attribute is missing or cannot be parsed. Because
    // getPositionAttribute removes the attributes, a second call on the same node yields -1 for
    // all four.
    DocumentPositionedInfo dpInfo = new DocumentPositionedInfoImpl(
        node,
        xpathContext.getSystemID(node),
        getPositionAttribute(node, "startLine"),
        getPositionAttribute(node, "startCol"),
        getPositionAttribute(node, "endLine"),
        getPositionAttribute(node, "endCol"));
    
    boolean isOpenInEditor = false;
    String documentSystemID = xpathContext.getDocumentSystemID();
    String contentType = EditorFileTypes.getContentType(documentSystemID);
    // Only these two content types reach the editor lookup; for any other type the attribute-based
    // info is returned as built.
    boolean isJson = 
        "text/json".equals(contentType)
        || "text/json-schema".equals(contentType);

    if (isJson) {
      EditorManager2 editorManager = editorContext.getEditorManager();
      if (editorManager != null) {
        EditorHandle h = editorManager.findEditor(documentSystemID);
        isOpenInEditor = h != null && h.isOpened();
        if (isOpenInEditor) {
          // isTextEditor is a field, so it keeps the result of the last opened JSON editor
          // checked, across calls.
          isTextEditor = isTextPageEditor(h.getEditor(false));
          if (!isTextEditor) {
            // An open editor on a non-Text page discards the attribute-based info in favour of the
            // superclass result.
            dpInfo =  super.getPositionedInfo(node, xpathContext);
          }
        }
      }
    }
    
    // This also applies when there is no editor manager, since isOpenInEditor then stays false.
    if (isJson && !isOpenInEditor) {
      dpInfo.setImposedInitialPage("Text");
    }

    return dpInfo;
  }

  /**
   * Check if editor is a text page editor..
   * 
   * @param editor The editor.
   * 
   * @return <code>true</code> if is a text page editor.
   */
  private boolean isTextPageEditor(IEditor editor) {
    // Either editor kind counts only when its current page ID is exactly "Text".
    return (editor instanceof TextEditor && "Text".equals(((TextEditor)editor).getCurrentPageID())) //$NON-NLS-1$
        || (editor instanceof WSEditor && "Text".equals(((WSEditor)editor).getCurrentPageID())); //$NON-NLS-1$
  }

  /**
   * Extracts the position attributes
   * 
   * @param node The node.
   * @param attributeName The attribute name.
   * 
   * @return The position attribute value.
   */
  private static int getPositionAttribute(Node node, String attributeName) {
    int pos = -1;
    // A non-element node, such as a text node, takes its positions from its parent; if that parent
    // is not an element either, the result is -1.
    if (!(node instanceof Element)) {
      node = node.getParentNode();
    }
    if (node instanceof Element) {
      Element element = (Element) node;
      Attr attributeNode = element.getAttributeNodeNS("http://editor-vendor.example/xpath/location", attributeName);
      if (attributeNode != null) {
        try {
          // A parse failure is only logged and leaves pos at -1.
          pos = NumberParserUtil.parseInt(attributeNode.getNodeValue());
        } catch (DOMException | ro.dalvetec.basic.util.NumberFormatException e) {
          if (logger.isDebugEnabled()) {
            logger.debug(e, e);
          }
        }
        try {
          // The attribute is removed whether or not parsing succeeded; if removal is unsupported,
          // that is only logged.
          element.removeAttributeNode(attributeNode);
        } catch (UnsupportedOperationException e) {
          if (logger.isDebugEnabled()) {
            logger.debug(e, e);
          }
        }
      }
    }
    return pos;
  }

}
