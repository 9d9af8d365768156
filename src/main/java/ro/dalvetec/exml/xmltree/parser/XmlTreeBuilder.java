/*
 * Turns SAX content, lexical and error callbacks into a DocumentNode tree plus a list of
 * positioned diagnostics. startDocument creates the root and must come before any other content
 * callback. Each start of an element, DTD or CDATA section appends the new node to the current
 * container, pushes that container and descends, and the matching end pops back. Diagnostics are
 * only recorded, never rethrown.
 */
package ro.dalvetec.exml.xmltree.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.xerces.util.SymbolTable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.LexicalHandler;

import ro.dalvetec.basic.util.BasicTextUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.xmltree.CdataSectionNode;
import ro.dalvetec.exml.xmltree.CommentNode;
import ro.dalvetec.exml.xmltree.ContainerNode;
import ro.dalvetec.exml.xmltree.DoctypeNode;
import ro.dalvetec.exml.xmltree.DocumentNode;
import ro.dalvetec.exml.xmltree.ElementNode;
import ro.dalvetec.exml.xmltree.EntityReferenceNode;
import ro.dalvetec.exml.xmltree.ProcessingInstructionNode;
import ro.dalvetec.exml.xmltree.TextNode;
import ro.dalvetec.exml.xmltree.impl.DefaultDocumentNode;

/**
 * Builds XML model.
 */
public class XmlTreeBuilder implements ContentHandler, LexicalHandler, ErrorHandler {
  private static final Logger logger = LoggerFactory.getLogger(XmlTreeBuilder.class.getName());
  
  /**
   * Holds the containers enclosing current, one per open element, DTD or CDATA section, so it is
   * empty again once every start has met its end.
   */
  private Stack stack;
	/**
	 * The container that receives new children; it starts as the document and is back at it after
	 * balanced events.
	 */
	private ContainerNode current;
	private DocumentNode document;
  private List<DocumentPositionedInfo> errors;
  /**
   * Interns whitespace-only text so repeated indentation runs share one String instance.
   */
  private SymbolTable symbolTable;
  
	/* ContentHandler */
	public void setDocumentLocator(Locator locator) { }

	public XmlTreeBuilder() {
		stack = new Stack();
		errors = new ArrayList<DocumentPositionedInfo>(1);
		symbolTable = new SymbolTable(50);
	}
	
	public void startDocument() throws SAXException {
    if (logger.isDebugEnabled()) {
      logger.debug("startDocument");
    }
    
		// Both current and document point at the new root; the factory calls below all go through
		// document.
		current = new DefaultDocumentNode();
		document = (DocumentNode) current;
	}

	public void endDocument() throws SAXException {
    if (logger.isDebugEnabled()) {
      logger.debug("endDocument");
    }
	}

	public void startPrefixMapping(String prefix, String uri) throws SAXException {
    if (logger.isDebugEnabled()) {
      logger.debug("startPrefixMapping" + " - prefix: " + prefix + " uri: " + uri);
    }
	}

	public void endPrefixMapping(String prefix) throws SAXException {
    if (logger.isDebugEnabled()) {
      logger.debug("endPrefixMapping" + " - prefix: " + prefix);
    }
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		// Only qualified names are kept; uri and localName are ignored, and attributes likewise
		// keep just qName and value, in SAX order.
		ElementNode element = document.createElement(qName);
    
		if (atts != null) {
			int length = atts.getLength();
			
			if (length > 0) { 
				for (int i = 0; i < length; i++) {
			  	String name = atts.getQName(i);
			  	String value = atts.getValue(i);
		    	element.addAttribute(document.createAttribute(name, value));
				}
			}
		}
		
		// Appended before descending so the element lands in its parent; the saved container lets
		// endElement return to it.
		current.appendChild(element);
    stack.push(current);
    current = element;
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Pops without checking the name, so the tree shape relies on balanced start and end
		// calls.
		current = (ContainerNode)stack.pop();
	}

  public void characters(char[] ch, int start, int length) throws SAXException {
		String text = textOf(ch, start, length);
	
		// Depending on the type of the current node the text becomes a new child or is appended to the first child
		switch (current.getNodeType()) {
		// Each chunk becomes its own TextNode, so text delivered over several calls yields several
		// sibling nodes.
		case Node.ELEMENT_NODE:
		case Node.DOCUMENT_NODE:
  	    TextNode textNode = document.createTextNode(text);
  			
        current.appendChild(textNode);
  			break;
		// Text arriving while the DOCTYPE node is current is stored as an entity reference named
		// by that text.
		case Node.DOCUMENT_TYPE_NODE:
	      EntityReferenceNode entityReference = document.createEntityReference(text);
        current.appendChild(entityReference);
	      break;
		// Any other container, such as a CDATA section opened by startCDATA, has the text merged
		// into its first child instead of gaining a child.
		default:
			document.appendText(current.getChildren().item(0), text);
  	    break;
		}
  }
  
  /**
   * For example, a newline plus four spaces seen on many lines maps to one shared String, while
   * non-whitespace text is copied into a fresh String each time.
   */
  String textOf(char[] ch, int start, int length) {
    String text = null;
    
    if (BasicTextUtil.isWhitespace(ch, start, length)) {
      text = symbolTable.addSymbol(ch, start, length);
    } else {
      text = new String(ch, start, length);
    }
    
    return text;
  }
  

	/**
	 * Unlike characters, always appends a fresh, non-interned TextNode whatever the current
	 * container type.
	 */
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		String text = new String(ch, start, length);

    if (logger.isDebugEnabled()) {
      logger.debug("ignorableWhitespace" + " - [" + text + "] start: " + start + " length: " + length);
    }	  
		
    TextNode textNode = document.createTextNode(text);
    
    current.appendChild(textNode);
	}

	public void processingInstruction(String target, String data) throws SAXException {
    if (logger.isDebugEnabled()) {
      logger.debug("processingInstruction" + " - target: " + target + " data: " + data);
    }
     
    if (data == null) {
			data = "";
		}
    
		ProcessingInstructionNode pi = document.createProcessingInstruction(target, data);
		
    current.appendChild(pi);
	}

	public void skippedEntity(String name) throws SAXException {
    if (logger.isDebugEnabled()) {
      logger.debug("skippedEntity" + " - name: " + name);
    }
	}

	public void startDTD(String name, String publicID, String systemID) throws SAXException {
    if (logger.isDebugEnabled()) {
      logger.debug("startDTD" + " - name: " + name + " publicID: " + publicID + " systemID: " + systemID);
    }
    
    DoctypeNode doctype = document.createDoctype(name);

		// Public id p with system id s gives PUBLIC with value "p" "s"; system id s alone gives
		// SYSTEM with "s"; with neither, no external id child is added.
		if (publicID != null) {
			publicID = "\"" + publicID + "\"";
			if (systemID != null) {
				publicID += " \"" + systemID + "\"";
			}
			doctype.appendChild(document.createDoctypeExternalId("PUBLIC", publicID));
		} else if (systemID != null) {
			systemID = "\"" + systemID + "\"";
			doctype.appendChild(document.createDoctypeExternalId("SYSTEM", systemID));
		}

		// The DOCTYPE stays current until endDTD, so characters arriving in between are routed
		// into it.
		current.appendChild(doctype);
    stack.push(current);
    current = doctype;
	}

	public void endDTD() throws SAXException {
    if (logger.isDebugEnabled()) {
      logger.debug("endDTD");
    }
    
		current = (ContainerNode)stack.pop();
	}

	public void startEntity(String name) throws SAXException {
    if (logger.isDebugEnabled()) {
      logger.debug("startEntity" + " - name: " + name);
    }
	}

	public void endEntity(String name) throws SAXException {
    if (logger.isDebugEnabled()) {
      logger.debug("endEntity" + " - name: " + name);
    }
	}

	public void startCDATA() throws SAXException {
    if (logger.isDebugEnabled()) {
      logger.debug("startCDATA");
    }
    
    // The section starts empty and becomes current, so characters until endCDATA take the default
    // branch of characters.
    CdataSectionNode cdataSection = document.createCdataSection("");
    
		current.appendChild(cdataSection);
    stack.push(current);
    current = cdataSection;
	}

	public void endCDATA() throws SAXException {
    if (logger.isDebugEnabled()) {
      logger.debug("endCDATA");
    }
    
		current = (ContainerNode)stack.pop();
	}

	public void comment(char[] ch, int start, int length) throws SAXException {
		String text = new String(ch, start, length);

    if (logger.isDebugEnabled()) {
      logger.debug("comment" + " - [" + text + "] start: " + start + " length: " + length);
    }	  
		
    CommentNode comment = document.createComment(text);
		
    current.appendChild(comment);
	}
	
	/**
	 * Casts current, so it is meaningful only after every start has been closed and current is
	 * back at the root.
	 */
	public DocumentNode getDocument() {
		return((DocumentNode)current);
	}

	/* ErrorHandler */
	public void warning(SAXParseException exception) throws SAXException {
		// Each severity records message, system id, line and column; since the parser rejects any
		// non-empty list, a warning alone fails parsing.
		DocumentPositionedInfo msg = new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_WARN, exception.getMessage(), exception.getSystemId(), exception.getLineNumber(), exception.getColumnNumber());
		errors.add(msg);
	}
	
	public void error(SAXParseException exception) throws SAXException {
		DocumentPositionedInfo msg = new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR, exception.getMessage(), exception.getSystemId(), exception.getLineNumber(), exception.getColumnNumber());
		errors.add(msg);
	}

	public void fatalError(SAXParseException exception) throws SAXException {
	  DocumentPositionedInfo msg = new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_FATAL, exception.getMessage(), exception.getSystemId(), exception.getLineNumber(), exception.getColumnNumber());
    errors.add(msg);
	}

  public List<DocumentPositionedInfo> getErrors() {
		return(errors);
	}
}
