package ro.dalvetec.exml.options.extfunc;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.ItemConsumer;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceTool;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ro.dalvetec.basic.xml.BasicXmlUtil;
import ro.dalvetec.ecss.persistance.ActionPO;
import ro.dalvetec.ecss.persistance.external.ExternalActionPO;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.options.SerializationConfig;
import ro.dalvetec.options.OptionsDomSerializer;
import ro.dalvetec.options.SerializerException;
import ro.dalvetec.options.ValueSerializationException;
import ro.dalvetec.options.XmlDocumentWriter;
import ro.dalvetec.xml.parser.DocumentBuilderProvider;

/**
 * Serializes the external actions of the document type that are not specified by the plugin.
 * Each serialized action gets an "externalActionFile" field with its external location, if it has one.
 * 
 */
class GetInheritedExternalActionsFunction extends ExtensionFunctionDefinition implements ConfigurableFunction {
  /**
   * Logger for logging.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(GetInheritedExternalActionsFunction.class.getName());
  /**
   * Function namespace prefix.
   */
  private static final String NAMESPACE_PREFIX = "actions";
  /**
   * Function namespace URI.
   */
  private static final String NAMESPACE_URI = "http://www.valtevik.com/ns/framework/extend/actions";
  /**
   * Function qualified name.
   */
  public static final StructuredQName FUNCTION_QNAME =
      new StructuredQName(NAMESPACE_PREFIX, NAMESPACE_URI, "getInheritedExternalActions");
  /**
   * Document type that uses the plugin with base framework reference.
   */
  private DocumentTypePO documentType;


  /**
   * (non-Javadoc)
   * @see net.sf.saxon.lib.ExtensionFunctionDefinition#getFunctionQName()
   */
  @Override
  public StructuredQName getFunctionQName() {
    return FUNCTION_QNAME;
  }

  /**
   * (non-Javadoc)
   * @see net.sf.saxon.lib.ExtensionFunctionDefinition#getArgumentTypes()
   */
  @Override
  public SequenceType[] getArgumentTypes() {
    return new SequenceType[] { SequenceType.STRING_SEQUENCE };
  }

  /**
   * (non-Javadoc)
   * @see net.sf.saxon.lib.ExtensionFunctionDefinition#getResultType(SequenceType[])
   */
  @Override
  public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
    return SequenceType.SINGLE_STRING;
  }

  /**
   * (non-Javadoc)
   * @see net.sf.saxon.lib.ExtensionFunctionDefinition#getMinimumNumberOfArguments()
   */
  @Override
  public int getMinimumNumberOfArguments() {
    return 1;
  }

  /**
   * (non-Javadoc)
   * @see net.sf.saxon.lib.ExtensionFunctionDefinition#getMaximumNumberOfArguments()
   */
  @Override
  public int getMaximumNumberOfArguments() {
    return 1;
  }

  /**
   * (non-Javadoc)
   * @see net.sf.saxon.lib.ExtensionFunctionDefinition#makeCallExpression()
   */
  @Override
  public ExtensionFunctionCall makeCallExpression() {
    return new ExtensionFunctionCall() {
      /**
       * (non-Javadoc)
       * @see net.sf.saxon.lib.ExtensionFunctionCall#call(XPathContext, Sequence[])
       */
      @Override
      public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {
        // Get external actions ids specified for the current plugin
        final Set<String> pluginSpecificActionIds = new HashSet<>();
        // Actions whose IDs are in this set are defined by the plugin and are left out of the
        // result.
        ItemConsumer<Item> itemConsumer = item -> pluginSpecificActionIds.add( item.getStringValue());
        SequenceTool.supply(arguments[0].iterate(), itemConsumer);
        // Get all external actions that are not specified by the plugin.
        String result;
        try {
          // The result is one string: the serialized XML of every inherited action, or an empty
          // string if there is none.
          result = buildInheritedActions(pluginSpecificActionIds);
        } catch (IOException e) {
          // Serialization failures reach here as IOException and fail the XPath evaluation.
          throw new XPathException("Unable to serialize inherited external author actions", e);
        }
        return StringValue.makeStringValue(result);
      }
    };
  }

  /**
   * Build the inherited external actions. They are the external actions of the document type that are not specified
   * by the current plugin.
   * @param pluginSpecificIDs The IDs specified in the plugin.
   * 
   * @throws IOException 
   */
  private String buildInheritedActions(Set<String> pluginSpecificIDs) throws IOException {
    // No document type, no author extension or no descriptor list all mean no actions, so an empty
    // string is returned.
    if (documentType == null || documentType.getAuthorExtension() == null 
        || documentType.getAuthorExtension().getExternalActionDescriptors() == null) {
      // No external actions.
      return "";
    }
    
    List<String> allInheritedActions = new ArrayList<String>();
    List<ActionPO> allActions = Arrays.asList(documentType.getAuthorExtension().getExternalActionDescriptors());
    for (ActionPO actionPO: allActions) {
      // Null entries in the descriptor list are skipped.
      if (actionPO != null && !pluginSpecificIDs.contains(actionPO.getId()))  {
        // It's inherited.
        allInheritedActions.add(serializeAction(actionPO));
      }
    }
    
    StringBuilder result = new StringBuilder();
    // Fragments are joined in descriptor list order with no separator.
    for (String string : allInheritedActions) {
      result.append(string);
      
    }
    return result.toString();
  }
  
  /**
   * Serializes an inherited action.
   * 
   * @param actionPO The action.
   * 
   * @return The serialized string.
   * 
   * @throws IOException
   */
  private String serializeAction(ActionPO actionPO) throws IOException {
    try {
      
      ExternalActionPO externalActionPO;
      // Works on a clone so setDirty(false) does not change the action held by the document type.
      // A plain ActionPO is wrapped in an ExternalActionPO so both kinds serialize the same way.
      if (actionPO instanceof ExternalActionPO) {
        externalActionPO = (ExternalActionPO) ((ExternalActionPO)actionPO).clone();
      } else {
        externalActionPO = new ExternalActionPO((ActionPO) actionPO.clone());        
      }

      externalActionPO.setDirty(false);
      Document atomDocument = DocumentBuilderProvider.newDocumentBuilder().newDocument();

      OptionsDomSerializer serializer = new OptionsDomSerializer(SerializationConfig.DEFAULT);
      serializer.serialize(externalActionPO, atomDocument);

      // The serializer's document element wraps the action, and its first child element is the
      // action itself. If there is none, the action contributes nothing.
      Element docElement = firstChildElement(atomDocument.getDocumentElement());
      if (docElement == null) {
        return "";
      }
      
      // Add field for external location.
      URL externalLocation = externalActionPO.getExternalLocation();
      // Actions without an external location get no field. The URL text has line separators and
      // tabs escaped.
      if (externalLocation != null) {
        Element externalActionField = atomDocument.createElement("field");
        externalActionField.setAttribute("name","externalActionFile");
        Element urlEl = atomDocument.createElement("URL");
        String urlExternalForm = externalLocation.toExternalForm();
        urlEl.appendChild(atomDocument.createTextNode(BasicXmlUtil.escapeLineSepAndTab(urlExternalForm)));
        externalActionField.appendChild(urlEl);
        docElement.appendChild( externalActionField );
      }

      // The action element is imported into a fresh document, so the output holds only that
      // element and not the serializer's wrapper.
      Document documentFragment = DocumentBuilderProvider.newDocumentBuilder().newDocument();
      documentFragment.appendChild( documentFragment.importNode(docElement, true));

      StringWriter stringWriter = new StringWriter();
      XmlDocumentWriter documentWriter = new XmlDocumentWriter(true);
      documentWriter.write(documentFragment, stringWriter);
      
      return stringWriter.toString();
    } catch (ParserConfigurationException | ValueSerializationException | SerializerException e) {
      LOGGER.debug(e, e);
      throw new IOException("Failed to serialize inherited external action " + actionPO.getId(), e);
    }
  }

  /**
   * Gets the first child element of an element.
   * 
   * @param element The parent element, may be <code>null</code>.
   * 
   * @return The first child element or <code>null</code>.
   */
  private static Element firstChildElement(Element element) {
    // Accepts null and skips text, comment and other non-element nodes.
    for (Node node = element != null ? element.getFirstChild() : null; node != null; node = node.getNextSibling()) {
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        return (Element) node;
      }
    }
    return null;
  }

  @Override
  public void setup(DocumentTypePO documentType, URL frameworkUrl) {
    // Only the document type is kept; the framework URL is not used by this function.
    this.documentType = documentType;
  }
}
