package ro.dalvetec.exml.options.extfunc;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.xml.transform.TransformerException;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.ItemConsumer;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceTool;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceExtent;
import net.sf.saxon.value.SequenceType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.io.FileSystemUtil;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.persistance.ActionPO;
import ro.dalvetec.ecss.persistance.external.ExternalActionFiles;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.editor.persistance.EditorVariablesRewriter;
import ro.dalvetec.exml.options.frameworks.DescriptorUrls;
import ro.dalvetec.options.OptionValues;
import ro.dalvetec.util.editorvars.EditorVariables;

/**
 * Copies the external actions of the document type into the external actions folder of the framework.
 *
 */
class CopyExternalActionsFunction extends ExtensionFunctionDefinition implements ConfigurableFunction{
  /**
   * Logger for logging.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(CopyExternalActionsFunction.class.getName());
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
      new StructuredQName(NAMESPACE_PREFIX, NAMESPACE_URI, "copyExternalActions");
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
    return new SequenceType[]{SequenceType.STRING_SEQUENCE};
  }

  /**
   * (non-Javadoc)
   * @see net.sf.saxon.lib.ExtensionFunctionDefinition#getResultType(SequenceType[])
   */
  @Override
  public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
    return SequenceType.EMPTY_SEQUENCE;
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
        // Each string item of the single argument is an action ID that the plugin defines itself.
        // Duplicates collapse in the set, and an empty sequence lets every action file through.
        final Set<String> pluginSpecificActionIds = new HashSet<>();
        ItemConsumer<Item> itemConsumer = new ItemConsumer<Item>() {
          @Override
          public void accept(Item item) throws XPathException {
            pluginSpecificActionIds.add( item.getStringValue());
          }
        };
        // All IDs are collected before any copying starts, because isNewFile checks each file
        // against the complete set.
        SequenceTool.supply(arguments[0].iterate(), itemConsumer);
        
        try {
          // Only an IOException escaping copyActions becomes an XPathException and fails the
          // evaluation. Failures on single files inside copyFiltered are logged at debug level and
          // skipped.
          copyActions(pluginSpecificActionIds);
        } catch (IOException e) {
          throw new XPathException("Unable to copy base framework's external author actions", e);
        }

        // We return nothing because we don't need the function to return something we just want
        // to perform the action.
        return SequenceExtent.makeSequenceExtent(Arrays.asList(new Item[0]));
      }
    };
  }

  /**
   * Copies the actions from the document type external actions folders to the framework external actions folder.
   * 
   * @param pluginSpecificActionIds The IDs of the actions that must not be copied.
   * 
   * @throws IOException
   */
  private void copyActions(Set<String> pluginSpecificActionIds) throws IOException {
    // Does nothing unless the framework URL is on a local drive and the document type has a store
    // location. The XPath call still returns an empty sequence in that case.
    if (frameworkUrl == null || !URLUtil.isFromLocalDrive(frameworkUrl)
        || this.documentType == null || this.documentType.getStoreLocation() == null) {
      // We only support local files right now.
      return;
    }
    if (documentType != null) {
      URL docTypeUrl = documentType.getStoreLocation();
      // The framework URL is canonicalized before its folders are derived, so the equality test
      // against docTypeFolder below uses the canonical framework folder.
      URL frameworkUrl = DescriptorUrls.toUrl(DescriptorUrls.getCanonicalFile(this.frameworkUrl));
      String documentTypeName = documentType.getName();
      File docTypeNamedFolder = ExternalActionFiles.namedExternalActionsFolder(docTypeUrl);
      File frameworkNamedFolder = ExternalActionFiles.namedExternalActionsFolder(frameworkUrl);
      File docTypeFolder = ExternalActionFiles.externalActionsFolder(docTypeUrl);
      File frameworkFolder = ExternalActionFiles.externalActionsFolder(frameworkUrl);

      // Both copies land under frameworkNamedFolder, each in a subfolder named like its source
      // folder.
      if (docTypeNamedFolder.exists() || docTypeFolder.exists()) {
        // Copy named actions.
        File targetNamedFolder = new File(frameworkNamedFolder, docTypeNamedFolder.getName());
        // Cleared whenever either source folder exists, even if only the unnamed one does. This
        // keeps stale action files from surviving, and keeps Files.copy, which has no replace
        // option, from failing on existing targets.
        FileSystemUtil.deleteRecursivelly(targetNamedFolder);
        if (docTypeNamedFolder.exists()) {
          // copy the named local ones.
          CopyExternalActionsFunction.copyFiltered(docTypeNamedFolder, targetNamedFolder, 
              docTypeUrl, documentTypeName, pathname -> isNewFile(pathname, pluginSpecificActionIds));
        }
        // When the unnamed source folder is the framework's own unnamed folder, it is not copied
        // into itself.
        if (docTypeFolder.exists() && !docTypeFolder.equals(frameworkFolder)) {
          // If the framework is in the same place, don't copy it.
          File targetFolder = new File(frameworkNamedFolder, docTypeFolder.getName());
          FileSystemUtil.deleteRecursivelly(targetFolder);
          // copy the unnamed local ones.
          CopyExternalActionsFunction.copyFiltered(docTypeFolder, targetFolder, 
              docTypeUrl, documentTypeName, pathname -> isNewFile(pathname, pluginSpecificActionIds));
        }
      }
    }
  }
 


  /**
   * Does a recursive copy.
   * 
   * @param source Source.
   * @param target Target.
   * @param sourceUrl Source URL.
   * @param docTypeName Document type name.
   * @param fileFilter Filter matching the files that are accepted.
   */
  private static void copyFiltered(
      File source, final File target, final URL sourceUrl, final String docTypeName, final Predicate<File> fileFilter) {
    // Walks source recursively and copies each regular file accepted by fileFilter to the same
    // relative path under target. Nothing is thrown: a failure on one file is logged and the walk
    // goes on, and a failure to start the walk is only logged.
    Path sp = source.toPath();
    final Path tp = target.toPath();
    try (Stream<Path> walker = Files.walk(sp) ) {
      walker.forEach(toCopy -> {
        // Directories are never copied as such; parents are created only for accepted files, so
        // fully filtered subtrees leave no empty folders.
        if (!Files.isDirectory(toCopy)
            && fileFilter.test(toCopy.toFile())) {
          try {
            // Example: source /a/ext, file /a/ext/sub/x.xml and target /f/named/ext give
            // /f/named/ext/sub/x.xml.
            Path newName = tp.resolve(sp.relativize(toCopy));
            // Be sure the destination folder exists. may be needed if filtered.
            Files.createDirectories(newName.getParent());
            // A false result means the file is not XML and was left untouched, so its bytes are
            // copied unchanged.
            if (!rewriteAction( sourceUrl, docTypeName, toCopy, newName)) {
              // So copy it as it is.
              Files.copy(toCopy, newName);
            }
          } catch (TransformerException | IOException e) {
            if (LOGGER.isDebugEnabled()) {
              LOGGER.debug(e, e);
            }
          }
        }
        
      });
    } catch (IOException e1) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(e1, e1);
      }
    }
  }
  
  /**
   * Rewrites an action if needed to adapt icons and other specific stuff.
   * 
   * @param sourceUrl Original framework URL.
   * @param docTypeName Original doc type name.
   * @param action Action file.
   * @param targetFile Target file to save the changed action to.
   * 
   * @throws TransformerException
   * @throws IOException
   * 
   * @return <code>true</code> if the file was an action file and was written to the target.
   */
  private static boolean rewriteAction(
      URL sourceUrl,
      String docTypeName,
      Path action, Path targetFile) throws TransformerException, IOException {
    // Returns true when this method wrote targetFile itself, whether rewritten or copied; non-XML
    // files return false and are not read.
    boolean wasRewritten = false;
    String fileName = action.getFileName().toString();
    if (ExternalActionFiles.isXmlFileName(fileName)) {
      ActionPO actionPO = ExternalActionFiles.loadActionFile(action.toFile());
      // The untouched clone is kept only to detect below whether the rewrites changed anything.
      ActionPO originalAction = (ActionPO)actionPO.clone();
      // Icon paths are resolved against the source URL so they still point to the right place from
      // the copied location.
      ExternalActionFiles.resolveIconPaths(Arrays.asList(actionPO), sourceUrl);
      
      // Framework references are rewritten to base references first, and only then are base
      // references rewritten with the document type name; the second pass works on the output of
      // the first.
      EditorVariablesRewriter.rewriteEditorVariables(actionPO, EditorVariables.RewriteMode.REWRITE_FRAMEWORK_WITH_BASE, 
          EditorVariablesRewriter.baseFrameworkReplacement());
      EditorVariablesRewriter.rewriteEditorVariables(actionPO, EditorVariables.RewriteMode.REWRITE_BASE_WITH_FRAMEWORK_NAME, 
          EditorVariablesRewriter.frameworkNameReplacement(docTypeName));
      
      // If it is identical with the original action, copy the original file instead of saving the rewritten one.
      boolean sameAction = OptionValues.equalValues(actionPO, originalAction);
      // An unchanged action is copied byte for byte, so its original file content is kept.
      if (!sameAction) {
        ExternalActionFiles.saveActionFile(actionPO, targetFile.toFile());
      } else {
        // Copy directly.
        Files.copy(action, targetFile);
      }
      wasRewritten = true;
    }
    
    return wasRewritten;
  }
  
  /**
   * Check if the file is a new one. A new one has no ID or the id is not specified in the plugin actions IDs.
   * 
   * @param file
   * @param pluginSpecificActionIds The collected IDs of the plugin specific actions.
   * 
   * @return <code>true</code> if it is a new file.
   */
  private static boolean isNewFile(File file, Set<String> pluginSpecificActionIds) {
    // A file with no readable ID or an empty ID counts as new and is copied; otherwise it is
    // copied only if the plugin does not define that ID.
    boolean newFile = true;
    Optional<String> actionId = ExternalActionFiles.readActionId(file);
    if (actionId.isPresent() && actionId.get().length() > 0) {
      newFile = !pluginSpecificActionIds.contains(actionId.get());
    }
    return newFile;
  }
  
  @Override
  public void setup(DocumentTypePO documentType, URL frameworkUrl) {
    // Must be called before the function is evaluated; until then both fields are null and copying
    // does nothing.
    this.documentType = documentType;
    this.frameworkUrl = frameworkUrl;
  }
}
