package ro.dalvetec.ecss.webapp.remoteframeworks;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Supplier;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.editor.DocumentTypeRepository;
import ro.dalvetec.exml.editor.persistance.ExtensionResolver;
import ro.dalvetec.exml.editor.persistance.RemoteDocumentTypePO;
import ro.dalvetec.exml.options.frameworks.DescriptorUrls;
import ro.dalvetec.exml.options.frameworks.FrameworkCompiler;
import ro.dalvetec.exml.options.frameworks.FrameworkDescriptor;
import ro.dalvetec.exml.options.frameworks.FrameworkDescriptorLoader;
import ro.dalvetec.exml.options.frameworks.FrameworkLoadResult;
import ro.dalvetec.util.editorvars.EditorVariables;

/**
 * Finds framework descriptors under a remote directory, can validate them against the extension
 * script schema, and then compiles them. Each compiled type is expanded against the local document
 * types.
 */
class RemoteFrameworksLoader {

  private static final Logger logger = LoggerFactory.getLogger(RemoteFrameworksLoader.class.getName());

  private static final String SCHEMA_PATH = "extensions/frameworkExtensionScript/frameworkExtensionScriptLite.xsd";
  /**
   * Cached once built. It is volatile so that the unlocked first check in loadSchema sees a fully
   * built schema.
   */
  private static volatile Schema schema;

  /**
   * Retrieves the remote frameworks document types.
   *
   * @param frameworksDirectory Remote frameworks directory.
   *
   * @return List of remote framework document types.
   * @throws RemoteFrameworksException When a framework descriptor cannot be validated.
   */
  public static List<RemoteDocumentTypePO> loadDocumentTypes(URL frameworksDirectory) throws RemoteFrameworksException {
    // Fetch the frameworks and also validate their descriptors
    return fetchDocumentTypes(frameworksDirectory, true);
  }

  /**
   * Fetches the remote frameworks document types from the given directory.
   *
   * @param frameworksDirectory Remote frameworks directory.
   * @param validate {@code true} to validate the framework files, {@code false} if they are expected to be valid.
   *
   * @return list of remote framework document types.
   */
  public static List<RemoteDocumentTypePO> fetchDocumentTypes(
      URL frameworksDirectory, boolean validate) throws RemoteFrameworksException {

    List<RemoteDocumentTypePO> remoteDocumentTypes = new ArrayList<>();
    // Only directory URLs are scanned; anything else gives an empty list, not an error. User info
    // is cleared from the logged URL.
    if (!DescriptorUrls.isDirectoryUrl(frameworksDirectory)) {
      logger.warn("Remote frameworks location is not a directory: {}",
          new Supplier<?>[] {() -> URLUtil.clearUserInfo(frameworksDirectory)});
      return remoteDocumentTypes;
    }

    java.util.LinkedList<FrameworkDescriptor> remoteFrameworks = new java.util.LinkedList<>();
    // The first list is thrown away; only the descriptors collected into remoteFrameworks are
    // used.
    FrameworkDescriptorLoader.collectFromUrls(new ArrayList<>(), remoteFrameworks, Arrays.asList(frameworksDirectory));
    // Convert to URLs to call compile
    List<URL> frameworkUrls = new ArrayList<>(remoteFrameworks.size());
    for (FrameworkDescriptor fd : remoteFrameworks) {
      URL fdUrl = fd.getUrl();
      // A single invalid descriptor aborts the whole load with an exception, so nothing gets
      // compiled.
      if (validate) {
        // Validate each descriptor
        validateExtensionScript(fdUrl);
      }

      // Then add it
      frameworkUrls.add(fdUrl);
    }

    // No descriptors were found, so no compiler is created.
    if (frameworkUrls.isEmpty()) {
      // No frameworks
      return remoteDocumentTypes;
    }

    // Compile the frameworks
    FrameworkCompiler frameworkCompiler = new FrameworkCompiler(ro.dalvetec.exml.options.frameworks.FrameworkCompiler.CompileMode.DYNAMIC);
    // Compile issues are only logged at debug level and do not stop the load.
    FrameworkLoadResult frameworksResult = frameworkCompiler.loadFrameworkUrls(frameworkUrls);
    List<?> issues = frameworksResult.getIssues();
    if (!issues.isEmpty()) {
      logger.debug(issues);
    }

    List<RemoteDocumentTypePO> compiledDocTypes = frameworksResult.getDocumentTypes();
    // Each compiled type is patched against the local document types, and the results keep the
    // compiled order.
    List localDocumentTypes = Arrays.asList(DocumentTypeRepository.getInstance().getClonedDocumentTypeDescriptors());

    for (RemoteDocumentTypePO compiledDocType : compiledDocTypes) {
      RemoteDocumentTypePO expandedDocType = (RemoteDocumentTypePO) ExtensionResolver.expandPatch(compiledDocType, localDocumentTypes);
      remoteDocumentTypes.add(expandedDocType);
    }

    return remoteDocumentTypes;
  }

  /**
   * Validate the framework extension XML document.
   *
   * @param extensionXml Framework extension XML document.
   *
   * @throws RemoteFrameworksException When validation fails or can't be loaded.
   */
  private static void validateExtensionScript(URL extensionXml) throws RemoteFrameworksException {
    Schema extensionSchema;
    try {
      extensionSchema = loadSchema();
    } catch (MalformedURLException | SAXException e) {
      logger.warn(e, e);
      throw new RemoteFrameworksException("Cannot validate framework extension script because schema cannot be loaded.");
    }
    if (extensionSchema == null) {
      throw new RemoteFrameworksException("Cannot validate framework extension script because schema cannot be loaded.");
    }

    // A new Validator is made on every call because validators are not thread-safe while the
    // schema is shared.
    final Validator validator = extensionSchema.newValidator();

    try {
      validator.validate(new StreamSource(extensionXml.toExternalForm()));
    } catch (SAXException e) {
      // Validation messages can contain descriptor URLs, so passwords are filtered out before the
      // message goes into the exception.
      throw new RemoteFrameworksException(URLUtil.filterPasswords(e.getMessage()));
    } catch (IOException e) {
      logger.warn(e, e);
      throw new RemoteFrameworksException("Cannot validate framework extension.");
    }
  }

  /**
   * Loads the framework extension XML schema definition .
   *
   * @return the schema definition instance if found, {@code null} otherwise.
   * @throws SAXException
   * @throws java.net.MalformedURLException
   */
  private static Schema loadSchema() throws SAXException, MalformedURLException {
    // Double-checked locking: the volatile field is read once outside the lock and checked again
    // inside it, so only one thread builds the schema.
    Schema existingSchema = schema;
    if (existingSchema != null) {
      return existingSchema;
    }

    synchronized (RemoteFrameworksLoader.class) {
      if (schema != null) {
        return schema;
      }

      File frameworksDir = EditorVariables.getFrameworksDir();
      // Try to read the extension schema XSD file from the 'frameworks' directory.
      if (frameworksDir == null) {
        // Returns null without caching anything, so a later call tries again.
        return null;
      }

      File file = new File(frameworksDir, SCHEMA_PATH);
      // A missing XSD is only logged; the schema stays null and the lookup is repeated on the next
      // call.
      if (!file.isFile()) {
        logger.warn("EXF schema not found at " + file);
      } else {
        schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(file);
      }

      return schema;
    }
  }
}
