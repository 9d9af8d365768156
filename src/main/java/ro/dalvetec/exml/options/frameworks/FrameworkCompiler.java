package ro.dalvetec.exml.options.frameworks;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.Configuration;
import net.sf.saxon.TransformerFactoryImpl;
import net.sf.saxon.jaxp.TransformerImpl;
import net.sf.saxon.lib.ParseOptions;
import net.sf.saxon.trans.XPathException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.io.FileSystemUtil;
import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.basic.util.SortedList;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.document.DPIDetailedExceptionUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.ecss.persistance.external.ExternalActionFiles;
import ro.dalvetec.exml.Oxygen;
import ro.dalvetec.exml.editor.DocumentTypeRepository;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.editor.persistance.RemoteDocumentTypePO;
import ro.dalvetec.exml.options.OptionSerialization;
import ro.dalvetec.exml.options.extfunc.ConfigurableFunction;
import ro.dalvetec.exml.options.extfunc.ExtensionFunctionRegistrar;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.io.TemporaryFilesFactory;
import ro.dalvetec.options.OptionsProperties;
import ro.dalvetec.options.OptionsSerializer;
import ro.dalvetec.options.OptionsWriter;
import ro.dalvetec.util.Resource;
import ro.dalvetec.util.StartupUtil;
import ro.dalvetec.util.editorvars.EditorVariables;
import ro.dalvetec.xml.transformer.TransformerProcessorUtil;
import ro.dalvetec.xml.transformer.TransformerPositionedInfo;
import ro.dalvetec.xml.transformer.TransformerPositionedInfoFactory;

/**
 * Compiles and transforms script framework files into XML framework files.<br/>
 * Works with both static and dynamic frameworks.
 */
public class FrameworkCompiler {
  
  /**
   * Logger for logging.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(FrameworkCompiler.class.getName());
  
  /** Base frameworks URL parameter. */
  private static final String BASE_FRAMEWORK_URL_PARAM = "baseFrameworkURL";

  /** Current frameworks URL parameter. */
  private static final String SCRIPT_URL_PARAM = "scriptURL";

  /** Directory name. */
  private static final String COMPILED_DIR_NAME = "compiled_exf";

  /** Messages object. */
  protected static final Translator MESSAGES = I18nManager.getTranslator();

  /** The default XSLT which compiles framework scripts. */
  public static final String FRAMEWORK_EXTENSION_XSL = "/builtin/framework-extend-script/frameworkExtension.xsl";
  
  /** The default XSLT which adds minimal compiled framework scripts. */
  public static final String LITE_FRAMEWORK_EXTENSION_XSL = "/ro/dalvetec/exml/options/framework/liteFrameworkExtension.xsl";
  
  /** XSLT parameter for adding the EXF information separately as untrusted data. */
  public static final String ADD_EXF_INFO_SEPARATELY_PARAM = "addExfInformationSepparatelyAsUntrustedData";
  
  /**
   * Path to the stylesheet used for script extension.
   */
  private String stylesheetPath = FRAMEWORK_EXTENSION_XSL;

  /**
   * Whether the compiled framework is saved (static) or stored at the script location (dynamic).
   */
  public static enum CompileMode {
    /**
     * Compile the framework document.
     */
    STATIC, 
    
    /**
     * Link to the the framework document.
     */
    DYNAMIC
  };

  /**
   * Transforms the framework file.
   */
  private Transformer transformer;
  
  /**
   * Compile mode.
   */
  private CompileMode mode = CompileMode.STATIC;
  
  /**
   * Temporary compiled base frameworks.
   */
  private Map<URL, URL> compiledFiles = new HashMap<>();

  /**
   * Framework specific functions.
   */
  private ConfigurableFunction[] extensions;

  /**
   * Collects errors that occur while the XSLT is run.
   */
  private ErrorCollector errorCollector;

  /**
   * Creates a compiler that will operate in static compilation mode using the default compile stylesheet.
   */
  public FrameworkCompiler() {
  }
  
  /**
   * Creates a compiler that will operate using the given mode.
   * 
   * @param mode The compile mode to be used.
   */
  public FrameworkCompiler(CompileMode mode) {
    this.mode = mode;
  }

  /**
   * Creates a compiling framework transformer.
   * 
   * @param mode The compile mode.
   * @param stylesheetPath Path to the stylesheet used for script extension.
   */
  public FrameworkCompiler(CompileMode mode, String stylesheetPath) {
    this.mode = mode;
    this.stylesheetPath = stylesheetPath;
  }

  /**
   * The first match by name in the list's order wins. Empty result if no name matches.
   */
  private static Optional<DocumentTypePO> findDocumentType(List<DocumentTypePO> sorted, String name) {
    DocumentTypePO baseDt = null;
    for (DocumentTypePO dt : sorted) {
      if (dt.getName().equals(name)) {
        baseDt = dt;
        break;
      }
    }

    return Optional.ofNullable(baseDt);
  }

  /**
   * Returns the URL of the XSLT file used to extends the scripts.
   * 
   * @return The URL of the XSLT file used to extends the scripts.
   * @throws TransformerConfigurationException
   */
  private String resolveStylesheetUrl() throws TransformerConfigurationException {
    // The path is looked up as a resource, and a missing stylesheet becomes a configuration error.
    URL url = Resource.getResource(stylesheetPath);
    if (url != null) {
      return url.toExternalForm();
    } else {
      throw new TransformerConfigurationException(stylesheetPath + " not found.");
    }
  }
  
  /**
   * Get existing transformer if it exists, otherwise create a new instance.
   * 
   * @param base Base framework document type.
   * @param framework URL of the compiled framework being currently processed.
   * 
   * @return An existing or newly instantiated Transformer.
   * 
   * @throws TransformerConfigurationException
   */
  private Transformer getOrCreateTransformer(DocumentTypePO base, URL framework) throws TransformerConfigurationException {
    try {
      // The transformer is built once per compiler instance and reused for every later framework.
      if (transformer == null) {
        String stylesheetUrl = resolveStylesheetUrl();
        stylesheetUrl = EditorVariables.expandEditorVariables(stylesheetUrl, null);
        LOGGER.debug("Stylesheet URL: {}", stylesheetUrl);
        if (stylesheetUrl.startsWith("wsjar:")) {
          // Saxon does not correctly relativize URLs with the `wsjar` protocol (used in WebSphere Liberty),
          // so the prefix is dropped.
          String fixedUrl = stylesheetUrl.substring(2);
          LOGGER.debug("URL fixup since Saxon does not correctly relativize for `wsjar` protocol (used in WebSphere Liberty): {} -> {}", stylesheetUrl, fixedUrl);
          stylesheetUrl = fixedUrl;
        }
        
        StreamSource stylesheet = new StreamSource(stylesheetUrl);
        TransformerFactoryImpl transformerFactory = new TransformerFactoryImpl();
        Configuration configuration = transformerFactory.getConfiguration();
        configuration.setXIncludeAware(true);
        // The extension functions are created against the first base and framework. They are
        // re-pointed to each document through setup below.
        extensions = ExtensionFunctionRegistrar.createFunctions(configuration, base, framework);
        // The collector is attached only when a load method created one before this transformer
        // was built.
        if (errorCollector != null) {
          // Initialize error collector when creating the transformer since we will then have all needed parameters.  
          attachErrorCollector(configuration);
        }
        configuration.setXIncludeAware(true);
        transformerFactory.setFeature("http://saxon.sf.net/feature/xinclude-aware", true);
        transformer = transformerFactory.newTransformer(stylesheet);

        // xsl:message output goes to the debug log only if debug was on when the transformer was
        // created.
        if (LOGGER.isDebugEnabled()) {
          ((TransformerImpl) transformer)
            .getUnderlyingXsltTransformer()
            .setMessageListener((content, structure, doTerminate, loc) -> {
              LOGGER.debug(content.toString());
            });
        }
      }
      
      // Set up for the current document.
      Arrays.stream(extensions).forEach(ext -> ext.setup(base, framework));
      
    } catch (TransformerConfigurationException e) {
      LOGGER.debug(e, e);
      throw e;
    } catch (Throwable t) {
      LOGGER.debug(t, t);
      throw new TransformerConfigurationException(t);
    }
    return transformer;
  }

  /**
   * Binds the error collector to the transformer configuration.
   * 
   * @param configuration Transformer's configuration.
   */
  private void attachErrorCollector(Configuration configuration) {
    // The binding happens when the binder is constructed; the instance itself is not kept.
    new ConfigurationErrorBinder(configuration, errorCollector);
  }

  /**
   * Loads all available document types.
   * 
   * @param loadedDocs Already loaded framework document types.
   * @return Loaded framework list.
   */
  public FrameworkLoadResult loadAllDocumentTypes(DocumentTypePO[] loadedDocs) {
    // A new collector for each load, so issues from earlier loads are not mixed in.
    errorCollector = new ErrorCollector();
    List<FrameworkIssue> issues = new ArrayList<>();
    Deque<FrameworkDescriptor> frameworks = FrameworkDescriptorLoader.getFrameworkDescriptors(issues);

    FrameworkLoadResult result = new FrameworkLoadResult();
    if (!frameworks.isEmpty()) {
      // No base counts as trusted here. Only bases stored as EXF scripts are recompiled to
      // temporary files.
      Predicate<URL> trusted = url -> false;
      result = compileFrameworks(loadedDocs, frameworks, trusted);
    }
    
    // XSLT issues come first, then issues from finding the descriptors.
    result.addIssues(errorCollector.getIssues());
    result.addIssues(issues);

    return result;
  }
  
  /**
   * Compiles to XML framework files a list of EXF framework files.
   * 
   * @param loadedDocs Already loaded frameworks.
   * @param frameworks List of EXF framework file descriptors to compile.
   * @param trusted Used to check if the framework containing the absolute URL is <b>trusted</b>. 
   * 
   * @return Compiled document types list. 
   */
  public FrameworkLoadResult compileFrameworks(
      DocumentTypePO[] loadedDocs, Deque<FrameworkDescriptor> frameworks, Predicate<URL> trusted) {
    
    List<DocumentTypePO> newDocumentTypes = new LinkedList<>();
    List<FrameworkIssue> frameworkIssues = new ArrayList<>();
    
    // Sorted with the repository's priority comparator, so name lookup returns the first match in
    // that order.
    List<DocumentTypePO> sorted = new SortedList<>(DocumentTypeRepository.priorityComparator);
    sorted.addAll(Arrays.asList(loadedDocs));

    Function<FrameworkDescriptor, Optional<DocumentTypePO>> getBase = desc -> {
      return findDocumentType(sorted, desc.getName());
    };
    
    // A newly compiled type replaces any entry with the same store location. Frameworks compiled
    // later that use it as base then find the new version.
    Consumer<DocumentTypePO> acceptFrameworkDocument = dt -> {
      if (dt != null) {
        newDocumentTypes.add(dt);
        // Remove previous entry
        sorted.removeIf(it -> dt.getStoreLocation().equals(it.getStoreLocation())); 
        sorted.add(dt);
      }
    };
    
    // In DYNAMIC mode, descriptors already present among the loaded types are dropped before
    // compiling.
    removeStoredDescriptors(frameworks, loadedDocs);
    
    try {
      while (!frameworks.isEmpty()) {
        FrameworkDescriptor desc = frameworks.removeFirst();
        try {
          // Each top-level framework starts with an empty stack of frameworks in compilation. Its
          // bases are pulled out of the deque recursively.
          compileWithBases(frameworks, getBase, acceptFrameworkDocument, desc, new LinkedList<>(), trusted);
        } catch (CompileException e) {
          DocumentPositionedInfo dpi = null;
          // XSLT compilation error
          String message = "Failed to compile: " + e.getFramework().getUrl() + ".";
          try {
            if (e.getCause() instanceof TransformerException) {
              TransformerException te = (TransformerException) e.getCause();
              URL url = null;
              try {
                // Falls back to the raw URL if correcting it fails, so the error is still tied to
                // a location.
                url = URLUtil.correct(desc.getUrl());
              } catch (MalformedURLException m) {
                url = desc.getUrl();
              }
              dpi = TransformerPositionedInfoFactory.
                  fromException(te, url.toExternalForm(), 3, "Saxon-HE");
              DPIDetailedExceptionUtil.computeAndAttachDetailedMessageToDPI(te, dpi);
            }
            
          } catch (Throwable t) {
            LOGGER.warn(t, t);
          }
          
          // Also reached when building the positioned info above threw, since that throwable is
          // only logged.
          if (dpi == null) {
            // Not a compilation error.
            dpi = FrameworkDescriptorLoader.createErrorInfo(desc.getUrl(), e);
          }
          dpi.setMessage(message + " " + dpi.getMessage());
          frameworkIssues.add(new FrameworkIssue(desc.getUrl(), dpi));
        } catch (IOException e) {
          DocumentPositionedInfo dpi = FrameworkDescriptorLoader.createErrorInfo(desc.getUrl(), e);
          frameworkIssues.add(new FrameworkIssue(desc.getUrl(), dpi));
        }
      }
    } finally {
      try {
        TransformerProcessorUtil.disposeTransformer(transformer);
      } catch (Throwable t) {
        LOGGER.warn(t, t);
      }
      compiledFiles.values().forEach(it -> {
        try {
          File file = DescriptorUrls.getCanonicalFile(it);
          if (file != null) {
            Files.delete(file.toPath());
          }
        } catch (IOException e) {
          LOGGER.warn(e, e);
        } 
      });
      compiledFiles.clear();
    }

    return new FrameworkLoadResult(newDocumentTypes, frameworkIssues);
  }

  private void removeStoredDescriptors(Deque<FrameworkDescriptor> frameworks, DocumentTypePO[] loadedDocs) {

    if (mode == CompileMode.DYNAMIC) {
      // Do not return descriptors that have already been loaded.
      for (Iterator<FrameworkDescriptor> iter = frameworks.iterator(); iter.hasNext();) {
        FrameworkDescriptor desc = iter.next();
        URL url = desc.getUrl();
        File file = DescriptorUrls.getCanonicalFile(url);
        // Descriptors backed by a local file are compared through their compiled framework URL
        // against the loaded store locations.
        if (url == null || file != null) {
          try {
            URL frameworkURL = FrameworkDescriptorLoader.toFrameworkUrl(URLUtil.correct(file));
            boolean alreadyStored = Arrays
                .stream(loadedDocs)
                .anyMatch(dt -> dt != null && dt.getStoreLocation() != null && dt.getStoreLocation().equals(frameworkURL));
            if (alreadyStored) {
              iter.remove();
            }
          } catch (MalformedURLException e) {
            LOGGER.warn(e, e);
          }
        }        
      }
    }
  }

  /**
   * Compiles a framework file. It compiles all the base frameworks first. To avoid expensive later lookups the
   * compile function will receive a fully prepared list of available framework document types
   * (as the compilation of a given framework might produce a framework document).
   *
   * @param frameworks    The frameworks to be compiled.
   * @param frameworkDocs Contains all framework documents from which to select the base framework when
   *                      compiling the script.
   * @param docTypeLoaded Function expected to place the produced document type into <code>newDocumentTypes</code>.
   * @param currentFramework Framework being processed.
   * @param alreadyInCompilation Frameworks currently being compiled.
   * @param trustedBases Validates if an absolute framework file should be trusted.
   */
  private void compileWithBases(
      Deque<FrameworkDescriptor> frameworks,
      Function<FrameworkDescriptor, Optional<DocumentTypePO>> frameworkDocs,
      Consumer<DocumentTypePO> docTypeLoaded,
      FrameworkDescriptor currentFramework,
      Deque<FrameworkDescriptor> alreadyInCompilation,
      Predicate<URL> trustedBases
      ) throws CompileException, IOException {
    
    // This check is by descriptor equality; the name-based check below catches cycles across
    // different descriptors.
    if (alreadyInCompilation.contains(currentFramework)) {
      throw new IllegalStateException("Cycle detected for:  " + currentFramework.getUrl());
    }
    try {
      // Pushed before the bases are compiled and popped in finally, so the stack always matches
      // the recursion.
      alreadyInCompilation.push(currentFramework);
      
      // A null or empty name means the framework has no base.
      if (currentFramework.getName() != null && currentFramework.getName().length() > 0) {
        // Always compile the base first
        Optional<FrameworkDescriptor> descriptor = 
            frameworks
            .stream()
            .filter(file -> currentFramework.getName().equals(file.getDisplayName()))
            .findAny();
        
        if(descriptor.isPresent()) {
          FrameworkDescriptor framework = descriptor.get();
          // Removed from the deque so the outer loop doesn't compile this base a second time.
          frameworks.remove(framework);
          compileWithBases(frameworks, frameworkDocs, docTypeLoaded, framework, alreadyInCompilation, trustedBases);
        }
      }
      
      DocumentTypePO base = null;
      if (currentFramework.getName() != null && currentFramework.getName().length() > 0) {
        // Cycle detection
        boolean anyRepeatedFramework = alreadyInCompilation
          .stream()
          .filter(f -> f.getDisplayName().equals(currentFramework.getName()))
          .findFirst().isPresent();
        if (anyRepeatedFramework)  {
          List<String> stack = new ArrayList<>(alreadyInCompilation.size());
          // The stack's head is the innermost framework. Iterating in descending order lists the
          // outermost first, for example [A, B].
          alreadyInCompilation.descendingIterator().forEachRemaining(s -> stack.add(s.getDisplayName()));
          throw new IOException("Scripts not executed because they contain a cycle:  " + stack.toString());
        }
        
        // The lookup comes after the base was compiled, so a base produced in this run is already
        // in the list.
        Optional<DocumentTypePO> baseOpt = frameworkDocs.apply(currentFramework);
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("Execute " + currentFramework.getDisplayName() + ", detected base " + baseOpt);
        }
        if (!baseOpt.isPresent()) {
          throw new IOException("Failed to execute script for " + currentFramework.getDisplayName() + ". Base not found: " + currentFramework.getName());
        } else {
          base = baseOpt.get();
        }
      }

      // A null base is allowed for frameworks without one.
      DocumentTypePO loaded = compileFramework(base, currentFramework, trustedBases);
      docTypeLoaded.accept(loaded);
    } finally {
      alreadyInCompilation.pop();
    }
  }

  /**
   * Before compiling the framework cleanup the target location.
   * 
   * @param baseURL Base framework.
   * @param compiledFrameworkURL Location to write the compiled static framework.
   */
  private static void deleteStaleOutput(URL baseURL, URL compiledFrameworkURL) {
    // Remove the base framework's external actions folder from the compiled framework location.
    if (baseURL != null) {
      // Only when the base has an external actions folder, the folder of that name under the
      // compiled location's actions folder is deleted.
      File baseExtActionsFolder = ExternalActionFiles.namedExternalActionsFolder(baseURL);
      if (baseExtActionsFolder.exists()) {
        File extActionsFolderStaticFile = ExternalActionFiles.namedExternalActionsFolder(compiledFrameworkURL);
        FileSystemUtil.deleteRecursivelly(new File(extActionsFolderStaticFile, baseExtActionsFolder.getName()));
      }
    }
  }

  /**
   * Compiles a framework descriptor to an XML framework.
   * 
   * @param base Base framework. May be <code>null</code>.
   * @param currentFramework The framework descriptor to be compiled.
   * @param trustedBases Used to check if the framework containing the absolute URL is <b>data trusted</b>. 
   * @return The transformed document type.
   *
   * @throws CompileException Outputs an exception that can be displayed.
   */
  private synchronized DocumentTypePO compileFramework(
      DocumentTypePO base, FrameworkDescriptor currentFramework, Predicate<URL> trustedBases) throws CompileException {
    
    try {
      URL url = currentFramework.getUrl();
      File file = DescriptorUrls.getCanonicalFile(url);
      // Only descriptors that map to a local file can be compiled. Others fail and are reported as
      // a compile error.
      if (url != null && file == null) {
        throw new UnsupportedOperationException("Compiling remote scripts not supported (yet).");
      }
      File compiledFile = FrameworkDescriptorLoader.toFrameworkFile(file);
      URL compiledUrl = URLUtil.correct(compiledFile);
      // Stale output is cleared before anything new is written for this framework.
      deleteStaleOutput(base != null ? base.getStoreLocation() : null, compiledUrl);
  
      if (errorCollector != null) {
        // Starts collecting XSLT messages for this framework and flushes those of the one before.
        errorCollector.beginFramework(currentFramework);
      }
      
      // This can be a temporary compiled copy of the base and not its real location.
      URL storeLocationAfterCompile = resolveStoreLocation(base, trustedBases);
      String compiledResult = serializeFrameworkAt(currentFramework, base, storeLocationAfterCompile);

      DocumentTypePO loaded = parseFrameworkDocument(compiledResult);
      // STATIC writes the result next to the script and points the type there. DYNAMIC keeps the
      // script URL as the store location.
      if (mode == CompileMode.STATIC) {
        IOUtil.saveInURLWithUTF8(URLUtil.correct(compiledFile), compiledResult);
        loaded.setStoreLocation(URLUtil.correct(compiledFile));
      } else {
        loaded.setStoreLocation(URLUtil.correct(currentFramework.getUrl()));
      }
      return loaded;
    } catch (Throwable t) {
      throw new CompileException(currentFramework, t);
    }
  }

  /**
   * Render a framework descriptor as an XML framework.
   * 
   * @param baseDescriptor File containing base framework used by the given framework descriptor.
   * @param framework Current framework used by the given framework descriptor.
   * @return String containing yet unparsed XML framework document.
   *
   * @throws TransformerConfigurationException If the transformer cannot be created.
   * @throws MalformedURLException If a URL is malformed.
   * @throws XPathException If the transformation fails.
   */
  public String serializeFramework(
      FrameworkDescriptor framework, DocumentTypePO baseDescriptor)
      throws TransformerConfigurationException, MalformedURLException, XPathException {
    // Uses the base's own store location; with no base, null is passed.
    return serializeFrameworkAt(framework, baseDescriptor, baseDescriptor != null ? baseDescriptor.getStoreLocation() : null);
  }

  /**
   * Render a framework descriptor as an XML framework.
   * 
   * @param baseDescriptor File containing base framework used by the given framework descriptor.
   * @param framework Current framework used by the given framework descriptor.
   * @param baseStoreLocation Contents of <code>baseDocumentType.getStoreLocation()</code> 
   * @return String containing yet unparsed XML framework document.
   *
   * @throws TransformerConfigurationException If the transformer cannot be created.
   * @throws XPathException If the transformation fails.
   */
  public String serializeFrameworkAt(
      FrameworkDescriptor framework, DocumentTypePO baseDescriptor, URL baseStoreLocation)
      throws TransformerConfigurationException, XPathException {
 
    return serializeFrameworkXslt(framework, baseDescriptor, baseStoreLocation, false);
  }

  /**
   * Render a framework descriptor using a certain XSLT stylesheet.
   * 
   * @param framework Current framework descriptor.
   * @param baseDescriptor Base framework used by the given framework descriptor.
   * @param baseStoreLocation Contents of <code>baseDocumentType.getStoreLocation()</code> 
   * @param addExfInfoSeparately <code>true</code> to add framework descriptor information separately as untrusted data.
   * @return String containing yet unparsed XML framework document.
   *
   * @throws TransformerConfigurationException If the transformer cannot be created.
   * @throws XPathException If the transformation fails.
   */
  public String serializeFrameworkXslt(
      FrameworkDescriptor framework, DocumentTypePO baseDescriptor, URL baseStoreLocation, boolean addExfInfoSeparately
      ) throws TransformerConfigurationException, XPathException {
    
    // The extension functions are set up with the compiled framework URL that belongs to the
    // script.
    TransformerImpl transformerImpl = (TransformerImpl) getOrCreateTransformer(baseDescriptor, FrameworkDescriptorLoader.toFrameworkUrl(
        DescriptorUrls.getCanonicalUrl(framework.getUrl())));
    transformerImpl.setParameter(SCRIPT_URL_PARAM, framework.getUrl().toExternalForm());
    // An empty string tells the stylesheet there is no base.
    transformerImpl.setParameter(BASE_FRAMEWORK_URL_PARAM, baseDescriptor != null && baseStoreLocation != null ? baseStoreLocation.toExternalForm() : "");
    
    if (addExfInfoSeparately) {
      transformerImpl.setParameter(ADD_EXF_INFO_SEPARATELY_PARAM, "true"); //$NON-NLS-1$
    }

    ParseOptions parseOptions = new ParseOptions();
    if (URLUtil.isFromLocalDrive(framework.getUrl())) {
      parseOptions.withXIncludeAware(true);
    }

    StringWriter writer = new StringWriter();
    StreamResult result = new StreamResult();
    result.setWriter(writer);

    // The transform starts at the named template with no source document. The script is reached
    // through the script URL parameter.
    transformerImpl.setInitialTemplate("main");
    transformerImpl.transform(null, result);

    return writer.toString();
  }

  /**
   * Parses document types found in provided framework document string.
   * 
   * @param frameworkDocument Document text.
   * @return Document types found in <code>frameworkDocument</code>.
   * @throws IOException If document parsing fails.
   */
  public static DocumentTypePO parseFrameworkDocument(String frameworkDocument) throws IOException {
    OptionsProperties converter = new OptionsProperties(false, OptionSerialization.DEFAULT_CONFIG);
    converter.load(new StringReader(frameworkDocument));
    // Only the first document type in the text is returned. A document with none makes the index
    // throw.
    return (DocumentTypePO) converter.getObjectArrayProperty("document.types", DocumentTypePO.class)[0];
  }

  /**
   * Resolve the store location of a framework document originating from an EXF.
   * 
   * @param base Base framework.
   * @param trusted Used to determine if the framework from which the EXF is loading is trusted. 
   * @return Resolved store location.
   * @throws IOException
   */
  private URL resolveStoreLocation(DocumentTypePO base, Predicate<URL> trusted) throws IOException {
    // No base or no store location means no base location is passed to the stylesheet.
    URL storeLocation = base != null ? base.getStoreLocation() : null;
    if (storeLocation == null) {
      return null;
    }
    URL canonicalUrl = DescriptorUrls.getCanonicalUrl(storeLocation);
    
    // A base that is not stored as an EXF script and not trusted is used as it stands. EXF-stored
    // or trusted bases are written out as a framework file.
    if (!canonicalUrl.toExternalForm().endsWith(FrameworkDescriptor.EXF_EXTENSION)) {
      if(!trusted.test(canonicalUrl)) {
        return storeLocation;
      }
    } 

    // One temporary file per canonical base URL, reused for every framework sharing that base
    // during a compile run.
    URL location = compiledFiles.get(canonicalUrl);
    if (location == null) {
      location = compileToTempFile(base).toURI().toURL();
      compiledFiles.put(canonicalUrl, location); 
    }
    
    return location;
  }

  /**
   * Saves a framework to a temporary location on the disk.
   * 
   * @param framework Framework to save.
   * @return The temporary framework file.
   *
   * @throws IOException
   */
  private static File compileToTempFile(DocumentTypePO framework) throws IOException {
    OptionsProperties properties = new OptionsProperties(false, OptionSerialization.DEFAULT_CONFIG);
    properties.putObject("document.types", new DocumentTypePO[] {framework});

    OptionsSerializer serializer = new OptionsSerializer(OptionSerialization.DEFAULT_CONFIG);
    // Created under the temporary folder and deleted when compileFrameworks ends. The base name is
    // used as the file name prefix.
    File frameworkFile = TemporaryFilesFactory.createNonConfidentialTempFile(framework.getName(), ".framework", getCompiledDirectory());
    OptionsWriter.save(serializer, properties.getObjectsMap(), frameworkFile, null, false);
    return frameworkFile;
  }

  private static File getCompiledDirectory() {
    File compiledDir = new File(TemporaryFilesFactory.getOxygenTempDirectory(), COMPILED_DIR_NAME);
    // Fails hard if the folder is missing and can't be created.
    if (!compiledDir.exists() && !compiledDir.mkdirs()) {
      throw new IllegalStateException("Could not create the folder to temporarily store compiled EXF frameworks");
    }

    return compiledDir;
  }

  /**
   * Load a single framework reference. The reference may be either a framework directory
   * or an exf file.
   *
   * @param frameworkReference The framework reference.
   * @return The frameworks found in the framework reference, transformed into XML framework.
   */
  public FrameworkLoadResult loadFramework(File frameworkReference) {
    // A new collector, so only issues from this reference are added.
    errorCollector = new ErrorCollector();
    FrameworkLoadResult result = loadFrameworkDirectories(new File[] {frameworkReference});
    result.addIssues(errorCollector.getIssues());
    return result;
  }

  /**
   * Compiles a list of framework directories. Loads each framework scripts, compiles them into framework document
   * types. The framework scripts only have temporary existence. After compilation they are "burned" into an XML file.
   *
   * @param frameworkDirectories The list of of directories containing framework scripts.
   * @return The framework files compiled from the input scripts.
   */
  public FrameworkLoadResult loadFrameworkDirectories(File[] frameworkDirectories) {

    List<FrameworkIssue> issues = new ArrayList<>();
    LinkedList<FrameworkDescriptor> frameworks = new LinkedList<>();
    // Null or empty input means every configured frameworks folder is loaded.
    if (frameworkDirectories == null || frameworkDirectories.length == 0) {
      frameworkDirectories = EditorVariables.getAllFrameworksDirs();
    }

    List<URL> possibleUrls = Arrays
        .asList(frameworkDirectories)
        .stream()
        .map(file -> {
          try {
            return URLUtil.correct(file);
          } catch (MalformedURLException e) {
            // Wrapped because the stream lambda can't throw checked exceptions.
            throw new UncheckedIOException(e);
          }
        })
        .collect(Collectors.toList());

    FrameworkDescriptorLoader.collectFromUrls(issues, frameworks, possibleUrls);

    FrameworkLoadResult result = new FrameworkLoadResult();
    if (!frameworks.isEmpty()) {
      Predicate<URL> trusted = url -> false;
      result = compileFrameworks(DocumentTypeRepository.getInstance().getClonedDocumentTypeDescriptors(), frameworks, trusted);
    }
    result.addIssues(issues);
    return result;
  }

  /**
   * Load framework document types residing at given URL.
   *
   * <p>The URLs may list either a framework directory or a directory containing framework directories or an exf file.</p>
   *
   * @param frameworkReferences The framework references to frameworks to load.
   *
   * @return the array of document types found in the listed framework locations.
   */
  public FrameworkLoadResult<RemoteDocumentTypePO> loadFrameworkUrls(List<URL> frameworkReferences) {
    // Empty input gives an empty result with no issues.
    if (frameworkReferences == null || frameworkReferences.isEmpty()) {
      return new FrameworkLoadResult();
    }
    
    LinkedList<FrameworkDescriptor> frameworks = new LinkedList<>();
    List<FrameworkIssue> issues = new ArrayList<>();
    FrameworkDescriptorLoader.collectFromUrls(issues, frameworks, frameworkReferences);
    
    if (frameworks.isEmpty()) {
      FrameworkLoadResult emptyResult = new FrameworkLoadResult();
      emptyResult.addIssues(issues);
      return emptyResult;
    }    
    
    List<RemoteDocumentTypePO> newDocumentTypes = new ArrayList<RemoteDocumentTypePO>();
    
    List<DocumentTypePO> sorted = new SortedList<DocumentTypePO>(DocumentTypeRepository.priorityComparator);
    sorted.addAll(Arrays.asList(DocumentTypeRepository.getInstance().getClonedDocumentTypeDescriptors()));
    Function<FrameworkDescriptor, Optional<DocumentTypePO>> getBase = desc -> {
      return findDocumentType(sorted, desc.getName());
    };
    
    // Bases are looked up only among the repository's existing types. Frameworks from this list
    // are neither compiled as bases nor added for later lookups.
    for (FrameworkDescriptor descriptor : frameworks) {
      // The canonical URL identifies this framework in issues and becomes its store location.
      URL originalUrl = DescriptorUrls.getCanonicalUrl(descriptor.getUrl());
      DocumentTypePO base = null;
      if (descriptor.getName() != null && descriptor.getName().length() > 0) {
        Optional<DocumentTypePO> baseOpt = getBase.apply(descriptor);
        if (!baseOpt.isPresent()) {
          String system = URLUtil.getDescription(descriptor.getUrl());
          String message = "Failed to load framework \""
              + descriptor.getDisplayName() + "\" because it's base framework could not be found: \""
              + descriptor.getName() + "\"";
          DocumentPositionedInfo loadMessage = new DocumentPositionedInfo(
              3, message, system);
          issues.add(new FrameworkIssue(originalUrl, loadMessage));
          // A framework with a missing base is skipped, and the rest still load.
          continue;
        } else {
          base = baseOpt.get();
        }
      }
      
      // A collector exists only if loadAllDocumentTypes or loadFramework ran on this instance
      // before; otherwise XSLT messages are not gathered here.
      if (errorCollector != null) {
        errorCollector.beginFramework(descriptor);
      }

      String serializedXsltResult = null;
      try {
        URL baseUrl = DescriptorUrls.getCanonicalUrl(base != null ? base.getStoreLocation() : null);
        // The script's information is requested as separate untrusted data.
        serializedXsltResult = serializeFrameworkXslt(descriptor, base, baseUrl, true);
      } catch (TransformerException e) {
        TransformerPositionedInfo errorInfo = TransformerPositionedInfoFactory.fromException(
            e, URLUtil.getDescription(descriptor.getUrl()), 3, "Saxon-HE");
        DPIDetailedExceptionUtil.computeAndAttachDetailedMessageToDPI(e, errorInfo);
        issues.add(new FrameworkIssue(originalUrl, errorInfo));
        continue;
      }

      RemoteDocumentTypePO dtInfo = null;
      try {
        dtInfo = (RemoteDocumentTypePO) parseFrameworkDocument(serializedXsltResult);
        dtInfo.setStoreLocation(originalUrl);
        // The base type is linked directly, since nothing is compiled to disk in this path.
        dtInfo.setBaseFramework(base);
        resolveUntrustedTemplates(dtInfo);
      } catch (IOException e) {
        LOGGER.warn(e, e);
        String system = URLUtil.getDescription(descriptor.getUrl());
        String message = "Something went wrong when loading framework " ///$NON-NLS-1$
            + "\"" + descriptor.getDisplayName() + "\"."; //$NON-NLS-1$ //$NON-NLS-2$
        DocumentPositionedInfo loadMessage = new DocumentPositionedInfo(
            3, message, system);
        issues.add(new FrameworkIssue(originalUrl, loadMessage));
        continue;
      }
      newDocumentTypes.add(dtInfo);
    }

    FrameworkLoadResult result = new FrameworkLoadResult(newDocumentTypes, issues);
    
    if (errorCollector != null) {
      result.addIssues(errorCollector.getIssues());
    }
   
    return result;
  }

  /**
   * Updates the untrusted document templates of the document type.
   * 
   * @param dt Document type to update.
   */
  private static void resolveUntrustedTemplates(RemoteDocumentTypePO dt) {
    String[] untrustedTemplates = dt.getUntrustedDocumentTemplates();
    // Null or empty template lists are left as they are.
    if (untrustedTemplates == null || untrustedTemplates.length == 0) {
      return;
    }
    
    String[] updatedTemplates = new String[untrustedTemplates.length];
    for (int i = 0; i < untrustedTemplates.length; i++) {
      // Each entry gets a trailing slash, and the order is kept.
      updatedTemplates[i] = DescriptorUrls.withTrailingSlash(
          untrustedTemplates[i]);
    }
    dt.setUntrustedDocumentTemplates(updatedTemplates);
  }
  
  /**
   * Compiles the frameworks from a directory and prints the results.
   * 
   * @param args Framework path.
   */
  public static void main(String[] args) {
    File libFolder = new File("lib");
    // The lib folder is resolved against the working directory.
    System.setProperty("com.valtevik.editor.lib.dir", libFolder.getAbsolutePath());
    Oxygen.setOxygenHome(libFolder);
    StartupUtil.initialize();
    
    FrameworkCompiler compiler = new FrameworkCompiler();
    // Defaults to "frameworks" when no argument is given.
    String input = args.length == 0? "frameworks" : args[0];
    FrameworkLoadResult<DocumentTypePO> allFrameworks = compiler.loadFrameworkDirectories(new File[] {new File(input)});
    if (!allFrameworks.getIssues().isEmpty()) {
      for (FrameworkIssue issue : allFrameworks.getIssues()) {
        System.out.println(issue);
      }
      // Any issue ends the run with exit code 1 before the locations are printed.
      System.exit(1);
    }
    for (DocumentTypePO doc : allFrameworks.getDocumentTypes()) {
      System.out.println(doc.getStoreLocation());
    }
  }
  
  /**
   * Carries the failing descriptor so the issue names the framework that was being compiled.
   */
  private static final class CompileException extends Exception {
    private final FrameworkDescriptor framework;
    
    /**
     * Constructor.
     * 
     * @param framework Original framework description.
     * @param cause Cause exception.
     */
    private CompileException(FrameworkDescriptor framework, Throwable cause) {
      super(cause);
      this.framework = framework;
    }

    public FrameworkDescriptor getFramework() {
      return framework;
    }
  }

}
