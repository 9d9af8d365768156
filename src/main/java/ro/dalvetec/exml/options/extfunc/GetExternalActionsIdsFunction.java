package ro.dalvetec.exml.options.extfunc;

import java.io.File;
import java.net.URL;
import java.nio.file.FileSystems;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceExtent;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.persistance.external.ExternalActionFiles;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.options.frameworks.DescriptorUrls;

/**
 * Returns the IDs of the external actions found in the external actions folders of the framework.
 * 
 */
class GetExternalActionsIdsFunction extends ExtensionFunctionDefinition implements ConfigurableFunction {
  /**
   * Logger for logging.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(GetExternalActionsIdsFunction.class.getName());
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
      new StructuredQName(NAMESPACE_PREFIX, NAMESPACE_URI, "getExternalActionsIDs");
  /**
   * Document type that uses the plugin with base framework reference.
   */
  private DocumentTypePO documentType;
  /**
   * Kind of an identifier of the base framework. Must be the URL to the plug-in descriptor.
   */
  private URL frameworkUrl;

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
    return new SequenceType[0];
  }

  /**
   * (non-Javadoc)
   * @see net.sf.saxon.lib.ExtensionFunctionDefinition#getResultType(SequenceType[])
   */
  @Override
  public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
    return SequenceType.STRING_SEQUENCE;
  }

  /**
   * (non-Javadoc)
   * @see net.sf.saxon.lib.ExtensionFunctionDefinition#getMinimumNumberOfArguments()
   */
  @Override
  public int getMinimumNumberOfArguments() {
    return 0;
  }

  /**
   * (non-Javadoc)
   * @see net.sf.saxon.lib.ExtensionFunctionDefinition#getMaximumNumberOfArguments()
   */
  @Override
  public int getMaximumNumberOfArguments() {
    return 0;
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
        // A non-local framework URL or a missing store location yields an empty sequence, not an
        // error.
        if (frameworkUrl == null || !URLUtil.isFromLocalDrive(frameworkUrl) 
            || documentType == null || documentType.getStoreLocation() == null) {
          // We only support local files right now.
          return SequenceExtent.makeSequenceExtent(Collections.EMPTY_LIST);
        }

        URL basePluginUrl = frameworkUrl;
        URL docTypeStorageStorageLocation = 
            documentType != null?documentType.getStoreLocation():null;

        // IDs from the named external actions folder of the base plugin are always included.
        List<String> frameworkTargets = 
            ExternalActionFiles.readActionIds(
                ExternalActionFiles.namedExternalActionsFolder(basePluginUrl));

        // IDs from the unnamed folder are added only when the document type is stored in a
        // different folder than the plugin descriptor.
        if (docTypeStorageStorageLocation == null ||
            !isSameFolder(docTypeStorageStorageLocation, basePluginUrl)) {
          frameworkTargets.addAll(ExternalActionFiles.readActionIds(
              ExternalActionFiles.externalActionsFolder(basePluginUrl)));
        }

        // Convert to string values.
        List<StringValue> sources =
            frameworkTargets.stream().map(StringValue::new).collect(Collectors.toList());

        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("New framework specific author actions: " + sources);
        }

        // A sequence of xs:string, possibly empty; duplicates from the two folders are not
        // removed.
        return SequenceExtent.makeSequenceExtent(sources);
      }

      /**
       * Check if the URL's have the same folder. The documentType and framework URL's must point to files.
       * @return <code>true</code> if they are in the same folder.
       */
      private boolean isSameFolder(URL docTypeStorageStorageLocation, URL basePluginUrl) {
        // Compares the parent directories of the canonical files; false when either file cannot be
        // canonicalized. Example: /p/fw/plugin.xml and /p/fw/doc.framework give true.
        File docTypeCanonical = DescriptorUrls.getCanonicalFile(docTypeStorageStorageLocation);
        File frameworkCanonical = DescriptorUrls.getCanonicalFile(basePluginUrl);
        
        return docTypeCanonical != null && frameworkCanonical != null &&
            FileSystems.getDefault().getPath(docTypeCanonical.getAbsolutePath()).getParent().equals(
                FileSystems.getDefault().getPath(frameworkCanonical.getAbsolutePath()).getParent());
      }
      
    };
  }

  @Override
  public void setup(DocumentTypePO documentType, URL frameworkUrl) {
    // Must be called before evaluation; with null fields the call returns an empty sequence.
    this.documentType = documentType;
    this.frameworkUrl = frameworkUrl;
  }
}
