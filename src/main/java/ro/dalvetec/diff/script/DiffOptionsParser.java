package ro.dalvetec.diff.script;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.editor.xmleditor.ErrorListException;
import ro.dalvetec.util.Resource;
import ro.dalvetec.xml.parser.ParserCreator;

/**
 * Reads an XML options file into a map from dashed option names to values, keeping only the
 * options the caller lists as known.
 */
public class DiffOptionsParser {
  
  /**
   * Path of the schema resource given to the document builder.
   */
  private static final String schemaPath = null;
  
  /**
   * The tag for the option id.
   */
  private static final String idTag = "id";
  
  /**
   * The tag for the option value.
   */
  private static final String valueTag = "value";
  
  /**
   * The tag for the option alias.
   */
  private static final String aliasTag = "alias";
  
  /**
   * Array wrapper tag.
   */
  private static final String arrayTag = "array";
  
  /**
   * The names of the options for the left, right and base file.
   * Used to match with aliases of directory options.
   */
  private static final List<String> fileOptionNames = List.of(CompareFiles.firstFileArgs[0],
      CompareFiles.secondFileArgs[0], CompareFiles.baseFileArgs[0]);
  
  /**
   * The names of the options for the left, right and base dir.
   * The aliases of the file options are stored under these names.
   */
  private static final List<String> dirOptionNames = List.of(CompareDirs.firstDirArgs[4], CompareDirs.secondDirArgs[4],
      CompareDirs.baseDirArgs[4]);
  
  /**
   * Parses the options from the given XML file.
   * 
   * @param optionFile The options file, or {@code null}.
   * @param knownOptions The names of the accepted options.
   * @return The option values, or {@code null} if no file was given.
   * @throws ErrorListException If the file could not be parsed.
   */
  public static Map<String, String> parseOptions(File optionFile, List<String> knownOptions) throws ErrorListException {
    // Stays null when no file is given. A parsed file always yields a map, possibly empty, so
    // callers can tell the two cases apart.
    Map<String, String> options = null;
    
    if (optionFile != null) {
      List<DocumentPositionedInfo> messages = new ArrayList<>();
      Document doc = null;
      try {
        DocumentBuilder docBuilder = ParserCreator.newDocumentBuilder(true, false, true,
            Resource.getResource(schemaPath));
        // The handler collects problems instead of throwing, so parsing goes on and every problem
        // is reported together. Warnings are collected too, and any collected message aborts.
        docBuilder.setErrorHandler(new ErrorHandler() {
          
          @Override
          public void error(SAXParseException e) throws SAXException {
            messages.add(new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR, e.getMessage(),
                e.getSystemId(), e.getLineNumber(), e.getColumnNumber()));
          }

          @Override
          public void fatalError(SAXParseException e) throws SAXException {
            messages.add(new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_FATAL, e.getMessage(),
                e.getSystemId(), e.getLineNumber(), e.getColumnNumber()));
          }

          @Override
          public void warning(SAXParseException e) throws SAXException {
            messages.add(new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_WARN, e.getMessage(),
                e.getSystemId(), e.getLineNumber(), e.getColumnNumber()));
          }
          
        });
        doc = docBuilder.parse(optionFile);
      } catch (ParserConfigurationException | SAXException | IOException e) {
        // Setup and read failures join the same list, so the caller always gets a single
        // ErrorListException.
        messages.add(new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_FATAL, e.getMessage()));
      }
      
      if (!messages.isEmpty()) {
        throw new ErrorListException(messages);
      } else if (doc != null) {
        doc.getDocumentElement().normalize();
        options = new HashMap<>();
        // Expected layout: a root element with one child per option, whose children are id, value
        // and alias, optionally wrapped in one array element.
        Node root = doc.getDocumentElement();
        if (root != null) {
          NodeList optionGroups = root.getChildNodes();
          for (int i = 0; i < optionGroups.getLength(); i++) {
            // Text and comment nodes between options have no element children, so id stays null
            // for them and they are skipped.
            NodeList groupChildren = optionGroups.item(i).getChildNodes();
            
            groupChildren = unwrapArray(groupChildren);
            
            String id = null;
            String value = "";
            String alias = "";
            // The option parts might come in any order.
            for (int j = 0; j < groupChildren.getLength(); j++) {
              Node optionItem = groupChildren.item(j);
              String nodeName = optionItem.getNodeName();
              if (idTag.equals(nodeName)) {
                id = optionItem.getTextContent();
              } else if (valueTag.equals(nodeName)) {
                value = optionItem.getTextContent();
              } else if (aliasTag.equals(nodeName)) {
                alias = optionItem.getTextContent();
              }
            }
            // An option with no id or an empty value is dropped. Ids unknown after the dash is
            // prepended are dropped as well; for example, id "x" is looked up as "-x". A repeated
            // id keeps its last value.
            if (id != null && !value.isEmpty()) {
              String idDash = "-" + id;
              if (knownOptions.contains(idDash)) {
                options.put(idDash, value);
                
                // Map the alias to the corresponding directory tag
                int i_o = fileOptionNames.indexOf(idDash); // The option index, determines the dir
                if (!alias.isEmpty() && i_o != -1) {
                  options.put(dirOptionNames.get(i_o), alias);
                }
              }
            }
          }
        }
      }
    }
    
    return options;
  }
  
  /**
   * Unwraps the array list node if present.
   * 
   * @param groupChildren The list item children.
   * @return The inner list of children (if found the array wrapper), otherwise the unchanged
   *         given list.
   */
  private static NodeList unwrapArray(NodeList groupChildren) {
    // The array wrapper is used only when it is the single element child. A second element, or an
    // element with another name, keeps the original list. Text and comment nodes are not counted.
    Node result = null;
    for (int i = 0; i < groupChildren.getLength(); i++) {
      Node child = groupChildren.item(i);
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        if (result != null || !arrayTag.equals(child.getNodeName())) {
          result = null;
          break;
        }
        result = child;
      }
    }
    return result != null ? result.getChildNodes() : groupChildren;
  }

}
