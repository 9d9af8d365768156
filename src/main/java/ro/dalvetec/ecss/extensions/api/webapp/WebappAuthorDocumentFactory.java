package ro.dalvetec.ecss.extensions.api.webapp;

import com.sun.jna.Native;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

import ro.dalvetec.annotations.Immutable;
import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;
import ro.dalvetec.basic.statics.StaticComponentsRegistry;
import ro.dalvetec.basic.util.EncryptionKey;
import ro.dalvetec.basic.util.URLInfo;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.ecss.dita.DITAAccess;
import ro.dalvetec.ecss.dita.DitaSupportInitializer;
import ro.dalvetec.ecss.docbook.DocbookAccess;
import ro.dalvetec.ecss.dom.ETagDataRecord;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.RedirectFollowingURLConnection;
import ro.dalvetec.ecss.extensions.api.webapp.references.WebappReferenceCollectorFactory;
import ro.dalvetec.ecss.strictediting.StrictEditingSupport;
import ro.dalvetec.ecss.webapp.AuthorModelInitializationException;
import ro.dalvetec.ecss.webapp.WebappSystemPropertyChecker;
import ro.dalvetec.ecss.webapp.access.AccessFactory;
import ro.dalvetec.ecss.webapp.ditamap.DITAMapDocumentModel;
import ro.dalvetec.ecss.webapp.ditamap.InternalDITAMapDocumentBuilder;
import ro.dalvetec.ecss.webapp.DocumentModelInitializer;
import ro.dalvetec.ecss.webapp.XpathEvaluatorFactory;
import ro.dalvetec.ecss.webapp.security.ExternalAccessProperties;
import ro.dalvetec.ecss.webapp.WebappApplication;
import ro.dalvetec.ecss.webapp.security.SecurityCheckerImpl;
import ro.dalvetec.ecss.webapp.plugin.WebappPluginsLoader;
import ro.dalvetec.ecss.webapp.plugin.PluginResourceReader;
import ro.dalvetec.ecss.webapp.plugin.HttpConfigurator;
import ro.dalvetec.ecss.webapp.doctype.ContentCompletionXmlEditor;
import ro.dalvetec.exml.ComponentsValidatorProvider;
import ro.dalvetec.exml.editor.DocumentTypeRepository;
import ro.dalvetec.exml.editor.ProtocolRegistry;
import ro.dalvetec.exml.editor.CatalogEntryType;
import ro.dalvetec.exml.editor.results.CatalogDebugListener;
import ro.dalvetec.exml.editor.MessageResultListener;
import ro.dalvetec.exml.editor.xmleditor.AbstractXmlEditorSupport;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.plugin.PluginAdditionalFrameworksProvider;
import ro.dalvetec.exml.plugin.PluginManager;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.ParserInitializer;
import ro.dalvetec.exml.workspace.api.editor.ReadOnlyReason;
import ro.dalvetec.exml.runtime.ExmlRuntimeSetup;
import ro.dalvetec.exml.zip.ZipArchiveRecognizer;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.I18nManagerImpl;
import ro.dalvetec.io.TemporaryFilesFactory;
import ro.dalvetec.net.protocol.Installer;
import ro.dalvetec.net.protocol.DefaultProtocolHandler;
import ro.dalvetec.net.protocol.http.connection.HttpClientManager;
import ro.dalvetec.net.protocol.http.ProxySettings;
import ro.dalvetec.options.OptionPropertyListener;
import ro.dalvetec.security.SecurityChecker;
import ro.dalvetec.security.manager.SandboxSecurityManagerInstaller;
import ro.dalvetec.ui.application.UrlEncodingOptionBinder;
import ro.dalvetec.ui.application.security.SecurityPolicy;
import ro.dalvetec.util.error.DefaultErrorHandler;
import ro.dalvetec.util.error.ErrorHandlerRegistry;
import ro.dalvetec.util.editorvars.EditorVariables;
import ro.dalvetec.util.editorvars.EditorVariablesSource;
import ro.dalvetec.util.EditorHomeSetup;
import ro.dalvetec.xml.catalogresolver.CatalogResolverFactory;
import ro.dalvetec.xml.encoding.EncodingDetector;

/**
 * Author document contents factory.
 */
@API(type=APIType.NOT_EXTENDABLE, src=SourceType.PRIVATE)
public final class WebappAuthorDocumentFactory implements WebappAuthorDocumentFactoryConstants {
  /**
   * Logger for logging.
   */
  static final Logger logger = LoggerFactory.getLogger(WebappAuthorDocumentFactory.class.getName());
  /**
   * Preferences listeners.
   */
  private static ArrayList<OptionPropertyListener> optionsListeners;
  /**
   * Flag which indicates if this factory was initialized or not. 
   * <br><br>Basic utility code (from app) that is used to initialize webapp code.
   */
  private static boolean initialized = false;
  /**
   * Error message if some fatal problem occurred during initialization.
   */
  private static String initializationFatalError = null;
  
  /**
   * Private constructor.
   */
  private WebappAuthorDocumentFactory() {}
  
  /**
   * Creates Oxygen API document contents for the DITA Maps Manager. 
   *  
   * @param systemId The system ID of the document.
   * @param content A reader for the content of the document.
   * @param cssURLList A list of CSS (java.net.URL elements) URLs used to style the document.
   * @param sessionAttrs Session attributes. E.g. session attributes of the servlet request. 
   * @return The new Oxygen API document contents.
   *
   * @throws IOException Failure to access I/O resources.
   * @throws SAXException Failure to process markup.
   * @throws AuthorModelInitializationException Cannot initialize model for editing.
   */
  public static DITAMapDocumentModel createDITAMapDocumentInfo(
      URL systemId, 
      Reader content, 
      List cssURLList, 
      Map<String, ?> sessionAttrs) throws IOException, SAXException, AuthorModelInitializationException {
    
    // A value of any other type under this key throws ClassCastException. sessionAttrs must not be
    // null.
    ETagDataRecord contentEtagRecord = (ETagDataRecord) sessionAttrs.get(ETAG_RECORD_LOADING_OPTION_KEY);
    if (contentEtagRecord == null) {
      // Avoid NPE in internals.
      contentEtagRecord = ETagDataRecord.ETAG_DATA_NOT_CAPTURED;
    }
    
    // The cast relies on the DITA map builder producing a DITAMapDocumentModel.
    return (DITAMapDocumentModel)createAuthorDocumentInfoInternal(
        systemId, content, contentEtagRecord, cssURLList, sessionAttrs, new InternalDITAMapDocumentBuilder());
  }

  /**
   * Creates Oxygen API document contents for the plugin. 
   *  
   * @param systemId The system ID of the document.
   * @param content A reader for the content of the document.
   * @param cssURLList A list of CSS (java.net.URL elements) URLs used to style the document.
   * @param sessionAttrs Session attributes. E.g. session attributes of the servlet request.
   * @return The new Oxygen API document contents.
   *
   * @throws IOException Failure to access I/O resources.
   * @throws SAXException Failure to process markup.
   * @throws AuthorModelInitializationException Cannot initialize model for editing.
   */
  public static AuthorDocumentModel createAuthorDocumentInfo(
      URL systemId, 
      Reader content, 
      List cssURLList, 
      Map<String, ?> sessionAttrs) throws IOException, SAXException, AuthorModelInitializationException {
    
    // A value of any other type under this key throws ClassCastException. sessionAttrs must not be
    // null.
    ETagDataRecord contentEtagRecord = (ETagDataRecord) sessionAttrs.get(ETAG_RECORD_LOADING_OPTION_KEY);
    if (contentEtagRecord == null) {
      // Avoid NPE in internals.
      contentEtagRecord = ETagDataRecord.ETAG_DATA_NOT_CAPTURED;
    }
    
    return createAuthorDocumentInfoInternal(
        systemId, content, contentEtagRecord, cssURLList, sessionAttrs, new InternalAuthorDocumentBuilder());
  }
  
  /**
   * Creates document contents for a given builder.
   * 
   * @param systemId The system ID of the document.
   * @param content The content of the document.
   * @param contentEtagRecord The document's cached eTag data. Cannot be <code>null</code>.
   * @param cssURLList A list of CSS (java.net.URL elements) URLs used to style the document.
   * @param sessionAttrs Session attributes.
   * @param documentBuilder The builder to use to generate.
   * @return The information about the loaded document.
   * 
   * @throws IOException Failure to access I/O resources.
   * @throws SAXException Failure to parse the XML document into a DOM tree.
   * @throws AuthorModelInitializationException Cannot initialize model for editing.
   */
  private static AuthorDocumentModel createAuthorDocumentInfoInternal(
      URL systemId, 
      Reader content, 
      ETagDataRecord contentEtagRecord, 
      List cssURLList, 
      Map<String, ?> sessionAttrs, 
      InternalDocumentBuilderBase documentBuilder
      ) throws IOException, SAXException, AuthorModelInitializationException {
    // Every creation path initializes here first. After the first call this returns immediately.
    init();
    
    
     AuthorDocumentModel model = 
        documentBuilder
         .setSystemId(systemId)
         .setSessionAttributes(sessionAttrs)
         .setContent(content, cssURLList)
         .setContentEtag(contentEtagRecord)
         .build();
    
    return model;
  }
  
  /**
   * <p>Creates an author document model for the document.</p>
   *  
   * @param contentUrl The system ID of the document.
   * @param sessionAttrs Session attributes. E.g. session attributes of the servlet request. 
   *  
   * @return The author model. 
   * 
   * @throws IOException Failure to load the contents of the document since could not access I/O resources.
   * @throws SAXException Failure to parse the XML document into a DOM tree.
   * @throws AuthorModelInitializationException Cannot initialize model for editing.
   */
  public static AuthorDocumentModel createAuthorDocumentInfo(
      String contentUrl, 
      Map<String, ?> sessionAttrs) throws IOException, SAXException, AuthorModelInitializationException {
    return createAuthorDocumentInfoInternal(contentUrl, sessionAttrs, new InternalAuthorDocumentBuilder());
  }
  
  /**
   * <p>Creates an AuthorDocument API model for a URL using a helper builder.</p>
   * 
   * <p>This method does work with the CMS.</p>
   * 
   * @param contentUrl The URL of content to load.
   * @param sessionAttrs Session attributes.
   * @param documentBuilder Builder to use.
   * @return The result author document model.
   * 
   * @throws IOException If it could not access/read data from the resolved URL.
   * @throws SAXException If XML is not well formed.
   * @throws AuthorModelInitializationException Cannot initialize model for editing.
   */
  private static AuthorDocumentModel createAuthorDocumentInfoInternal(
      String contentUrl, 
      Map<String, ?> sessionAttrs, 
      InternalDocumentBuilderBase documentBuilder
      ) throws IOException, SAXException, AuthorModelInitializationException {
    
    // The URL without its anchor is used both to derive the fetched URL and as the system ID.
    URL sURL = URLUtil.removeAnchor(new URL(contentUrl));
    URL cmsURL = getCmsUrl(sURL);
    // The connection is opened on the converted URL, while sURL stays the system ID.
    URLConnection conn = cmsURL.openConnection();
    conn.connect();
    InputStream ins = conn.getInputStream();
    
    // Determine if the document is read only.
    String readOnly = conn.getHeaderField("oxygen_read_only");
    
    String readOnlyReason = conn.getHeaderField("oxygen_read_only_reason");
    String readOnlyReasonCode = conn.getHeaderField("oxygen_read_only_reason_code");
    // This is built even when both reason headers are absent, since it is only used when the
    // read-only header is present.
    ReadOnlyReason readOnlyReasonObj = new ReadOnlyReason(readOnlyReason, readOnlyReasonCode);

    ArrayList<String> detectedEncodingData = new ArrayList<String>();
    Reader content = EncodingDetector.getInstance().createReader(ins, URLUtil.getDescription(sURL), null, "UTF8", detectedEncodingData);
    // This is taken from the same connection whose stream is read, so the ETag describes the
    // version that was loaded.
    ETagDataRecord contentEtagRecord = new ETagDataRecord(conn);
    
    URL systemId = sURL;
    // For a redirect-following connection, the system ID is derived from the URL the connection
    // ended on rather than from the requested one. Relative references then resolve against that
    // URL.
    if (conn instanceof RedirectFollowingURLConnection) {
      systemId = URLUtil.addAuthenticationInfo(sURL, conn.getURL());
    }
    AuthorDocumentModel docInfo = null;
    try {
      docInfo = createAuthorDocumentInfoInternal(
        systemId, content, contentEtagRecord, 
        Collections.EMPTY_LIST,
        sessionAttrs,
        documentBuilder);
    } finally {
      // The reader is closed even when building fails. On failure the exception propagates and the
      // read-only status is never applied.
      content.close();
    }
    
    // Check if document is read only.
    applyReadOnlyStatus(readOnly, readOnlyReasonObj, docInfo);
    
    return docInfo;
  }

  /**
   * Get the CMS URL.
   * 
   * @param u The URL to get.
   * @return The CMS URL.
   * 
   * @throws MalformedURLException  If the URL is malformed.
   */
  private static URL getCmsUrl(URL u) throws MalformedURLException {
    URLInfo info = new URLInfo(u);
    return info.getURL(false, false, true);
  }

  /**
   * Apply read only status from header.
   * 
   * @param readOnlyFromHeader Oxygen read only header value.
   * @param readOnlyReasonObj read only reason object.
   * @param docInfo Document info.
   */
  private static void applyReadOnlyStatus(String readOnlyFromHeader, ReadOnlyReason readOnlyReasonObj, AuthorDocumentModel docInfo) {
    // Only the presence of the header counts. Any value, even "false" or an empty one, makes the
    // document read-only, and the reason headers alone have no effect.
    if (readOnlyFromHeader != null) {
      docInfo.getAuthorAccess().getEditorAccess().setReadOnly(readOnlyReasonObj);
    }
  }
  
  /**
   * Creates Oxygen API document contents for the plugin. 
   *  
   * @param contentUrl The system ID of the document.
   * @param content A reader for the content of the document.
   * @param sessionAttrs Session attributes. E.g. session attributes of the servlet request.
   * @return The new Oxygen API document contents.
   *
   * @throws IOException Failure to access I/O resources.
   * @throws SAXException Failure to process markup.
   * @throws AuthorModelInitializationException Cannot initialize model for editing.
   */
  public static AuthorDocumentModel createAuthorDocumentInfo(
      String contentUrl, 
      Reader content, 
      Map<String, ?> sessionAttrs) throws IOException, SAXException, AuthorModelInitializationException {
    // No CSS URLs are passed; styling comes from elsewhere.
    return createAuthorDocumentInfo(new URL(contentUrl), content, Collections.EMPTY_LIST, sessionAttrs);
  }
  
  /**
   * Set the Oxygen XML Editor options.
   * 
   * @param oxygenFolder The folder containing the oxygen distribution. 
   * @param optionsDirectory Fixed file location for the preferences file.
   *        Oxygen will not save its options after this change.
   *        Can be <code>null</code>.
   * 
   * @throws MalformedURLException If the directory is malformed.
   */
  public static void setOptions(File oxygenFolder, String optionsDirectory) throws MalformedURLException {
    // The home URL property and the home directory both come from the same folder. URLUtil.correct
    // turns the File into a URL first.
    System.setProperty("com.valtevik.editor.home.url", URLUtil.correct(oxygenFolder).toExternalForm());
    EditorHomeSetup.setHomeDir(oxygenFolder.getAbsolutePath());
    
    // This has to come before init(). On its first run, init() calls Options.getInstance() when it
    // builds the SecurityChecker. If init() already ran through another setter, Options exists
    // before this file name is set.
    Options.setFixedOptionsFileName(optionsDirectory);
    init();
    // Overrides are applied after init() and after the fixed options file is chosen, and they are
    // applied again on every call.
    setOverrideOptions();
    UrlEncodingOptionBinder.applyOption();    
    ExmlRuntimeSetup.install();
    
    // Apply options listeners at the end after the options were set.
    for(OptionPropertyListener listener: getOptionsListeners()) {
      // The listeners come from a lazily built list, so every call adds the same instances again.
      // dispose() removes those same instances.
      Options.getInstance().addPropertyListener(listener);
    }
  }
  
  /**
   * @return Property listeners for option parameters.
   */
  private static List<OptionPropertyListener> getOptionsListeners() {
    // This is not synchronized. dispose() also goes through here, so the list exists even if
    // setOptions was never called.
    if (WebappAuthorDocumentFactory.optionsListeners == null) {
      WebappAuthorDocumentFactory.optionsListeners = new ArrayList<OptionPropertyListener>();
      WebappAuthorDocumentFactory.optionsListeners.add(new OptionPropertyListener("automatically.accept.certificates") {
        @Override
        public void update() {
          // Clear the connection manager as the certificate acceptance option has changed.
          HttpClientManager.getInstance().clearConnectionManager();
        }
      });
    }
    
    return WebappAuthorDocumentFactory.optionsListeners;
  }
  
  /**
   * Set the Oxygen XML Editor frameworks directory for the application.
   * 
   * @param frameworksDirectory The directory to use for frameworks.
   * 
   * @throws MalformedURLException  If the path is malformed.
   */
  public static void setFrameworks(File frameworksDirectory) throws MalformedURLException {
    // Options must exist through init() before the frameworks properties are written.
    init();
    
    // The custom directory flag and its URL are written together; the URL alone would not be used.
    Options.getInstance().setBooleanProperty("use.custom.frameworks.directory.url", true);
    Options.getInstance().setStringProperty("frameworks.directory.url.with.editor.variables", 
        URLUtil.correct(frameworksDirectory).toString());
    EditorVariables.setAdditionalFrameworksProvider(new PluginAdditionalFrameworksProvider());
  }
  
  /**
   * Set the user frameworks for the application.
   * 
   * @param frameworksDirectory The directory to use for frameworks.
   * 
   * @throws MalformedURLException  If the path is malformed.
   */
  public static void setUserFrameworks(File frameworksDirectory) throws MalformedURLException {
    init();
    
    EditorVariables.setUserUploadedFrameworks(frameworksDirectory);
  }
  
  /**
   * Set the plugins directory for the application.<br>
   * <strong>NOTE:</strong> This method should be called before creating any document info. 
   * 
   * @param pluginsDir The plugins dir to use.
   * 
   * @deprecated Use {@link #setPlugins(File, File)}.
   */
  @Deprecated
  public static void setPlugins(File pluginsDir) {
    init();
    if (pluginsDir != null) {
      // The current PluginManager instance is dropped before the directories change.
      PluginManager.instance = null;
      PluginManager.setPluginsDir(pluginsDir.getAbsolutePath());
    }
    // Model preparation and the plugin reload run even when pluginsDir is null.
    new DocumentModelInitializer().prepare();
    WebappPluginsLoader.reload();
  }
  
  /**
   * Set the plugins directory for the application.<br>
   * <strong>NOTE:</strong> This method should be called before creating any document info. 
   * 
   * @param installDir The plugins dir to use.
   * @param userDir The user plugins dir to use. 
   */
  public static void setPlugins(File installDir, File userDir) {
    init();
    if (installDir != null) {
      // The current PluginManager instance is dropped before the directories change. When
      // installDir is null, the directories stay as they were.
      PluginManager.instance = null;
      if (userDir != null) {
        PluginManager.setUserPluginsDir(userDir.getAbsolutePath());
      } else {
        // A null userDir is passed on explicitly, so the user plugins setting always follows the
        // latest call.
        PluginManager.setUserPluginsDir(null);
      }
      PluginManager.setPluginsDir(installDir.getAbsolutePath());
    }
    // Model preparation and the plugin reload run even when installDir is null.
    new DocumentModelInitializer().prepare();
    WebappPluginsLoader.reload();
  }

  /**
   * Get a reader for plugin javascript state.
   * 
   * @return The plugin javascript reader.
   */
  public static Reader getPluginsJS() {
    PluginResourceReader reader = new PluginResourceReader();
    return reader.readJavaScript();
  }
  
  /**
   * Get a reader for plugin CSS state.
   * 
   * @return The plugin CSS reader.
   */
  public static Reader getPluginsCSS() {
    PluginResourceReader reader = new PluginResourceReader();
    return reader.readStylesheet();
  }
  
  /**
   * Overrides Oxygen options.
   *  
   * @see Options#setIntegerProperty(String, int) 
   */
  private static void setOverrideOptions() {
    Options.getInstance().setIntegerProperty("ask.open.ditamap.in.dita.manager", 1);
  }
  
  /**
   * <p>
   * This method should be called once before using Oxygen API.
   * </p>
   * <p>
   * Basic utility code (from app) that is used to initialize webapp code.
   * </p>
   * 
   * <p>Is an static initialization method (exactly once per application 
   * deployment), called when we make a call to one of the API methods,
   * like: {@link #createAuthorDocumentInfo(URL, Reader, List, Map)},
   * {@link #createAuthorDocumentInfo(String, Map)}. Second call to an API method
   * will not result in re-executing this api method (not just the internal part, 
   * but the whole method body).</p>
   * 
   * <p><strong>NOTES:</strong> This method is for internal use only.
   *  </p>
   */
  public static synchronized void init() {
    if(!initialized) {
      try {
        // The flag is set before any step runs, so a step that throws leaves the factory marked
        // initialized and later calls never retry. Because synchronized is reentrant, a step that
        // calls back into init() on the same thread also returns at once instead of recursing.
        initialized = true;
        // This runs first, so the bundle descriptor property is set before every later init step.
        setBundleDescriptor();

        ComponentsValidatorProvider.setEnabled(true);
        

        // This overrides the JVM-wide user.name property for the whole process.
        System.setProperty("user.name", "User");
        
        ExternalAccessProperties.load();
        
        // This is the first place init() touches Options.getInstance().
        SecurityChecker.setInstance(new SecurityCheckerImpl(Options.getInstance(), new SecurityPolicy()));
  
        // dispose() restores the previous security manager.
        SandboxSecurityManagerInstaller.installSecurityManager(new WebappSystemPropertyChecker(), true);
        TemporaryFilesFactory.storeConfidentialFilesAsEncrypted();
        
        // This is set before forceJnaLoading, so the property is in place when JNA loads.
        System.setProperty("jna.platform.library.path", "");
        
        // Automatic protocol installation is inhibited before the default handler is registered
        // and the parsers are initialized.
        Installer.inhibitInstallProtocols();
        
        ProtocolRegistry.register(new DefaultProtocolHandler());
        ParserInitializer.initialize();
        
        // Register the server application.
        Application.setInstance(new WebappApplication());
        
        initFrameworksSupport();
        
        initCatalogDebugging();
        
        initEditorVariables();
        
        new HttpConfigurator().configureDefaults();
        
        new DocumentModelInitializer().activate();
        
        // Support for building a strict editing model context.
        StrictEditingSupport.register(new AccessFactory());
        
        // ImageIO then buffers image streams in memory instead of creating temporary cache files
        // on disk.
        ImageIO.setUseCache(false);
        
        // Init I18N.
        I18nManagerImpl i18nManager = (I18nManagerImpl) I18nManager.getInstance();
        // This cast fails with ClassCastException if another I18nManager implementation is
        // installed.
        i18nManager.initialize();
        
        // Check proxy.
        ProxySettings.initialize();
        
        // This is called only for its side effect of creating the key instance during init.
        EncryptionKey.getInstance();
        
        // A missing native library is logged and init continues, so only JNA-based features are
        // lost.
        forceJnaLoading();
        
        // Register exception handler.
        ErrorHandlerRegistry.register(new DefaultErrorHandler());
        
        // Register xml editor interceptor.
        AbstractXmlEditorSupport.setInterceptor(new ContentCompletionXmlEditor());
        
        // Register reference collectors factory.
        registerReferenceCollectorFactory();
      } finally {
        // Always close the static components registry.
        StaticComponentsRegistry.close();
      }
    }
  }

  /**
   * Get the initialization fatal error (if any).
   * 
   * @return The initialization fatal error.
   */
  public static Optional<String> getInitializationFatalError() {
    // This is empty while no fatal error message is recorded.
    return Optional.ofNullable(initializationFatalError);
  }
  
  /**
   * Initialize frameworks support.
   */
  private static void initFrameworksSupport() {
    // Both customizers are cleared before the DITA support components are initialized.
    DocbookAccess.setDocbookAccessCustomizer(null);
    DITAAccess.setDitaAccessCustomizer(null);
    // Initialize the respective frameworks components.
    DitaSupportInitializer.initialize();
  }
  
  /**
   * Register reference collector factory.
   */
  private static void registerReferenceCollectorFactory() {
    // This runs inside the try block of init(), before the finally block closes
    // StaticComponentsRegistry. Any other registration into that registry has to happen before
    // that point as well.
    StaticComponentsRegistry.register("REFERENCE_COLLECTOR_FACTORY", 
        new WebappReferenceCollectorFactory());
  }
  
  /**
   * Force JNA loading.
   */
  private static void forceJnaLoading() {
    try {
      // Touching Native makes JNA load its native library. Only UnsatisfiedLinkError is caught;
      // other errors propagate out of init().
      Native.isProtected();
    } catch (UnsatisfiedLinkError e) {
      logger.error("Could not load JNA - some features will be disabled", e);
    }
  }
  
  /**
   * Initializes catalog debugging.
   */
  private static void initCatalogDebugging() {
    CatalogDebugListener catalogDebugListener = new CatalogDebugListener();
    CatalogResolverFactory.setListener(catalogDebugListener);
    catalogDebugListener.addMessageListener(new MessageResultListener() {
          @Override
          public void addMessageResult(String messageType,
              DocumentPositionedInfo positionedInfo,
              CatalogEntryType catalogEntry, boolean showProperties,
              boolean showResolved) {
            // Only the catalog entry and the message are logged; messageType and the two flags are
            // ignored.
            logger.info("CATALOG: [{}][{}] - ", catalogEntry, positionedInfo.getMessage());
          }
        });
  }

  /**
   * Set the descriptor of the bundle. Kind of a host.
   */
  private static void setBundleDescriptor() {
    String oxygenBundleDescriptor = System.getProperty("com.valtevik.bundle.descriptor");
    // Only these three values are kept, and anything else, including an unset property, becomes
    // "webapp". For example, "desktop" is replaced by "webapp".
    if(!"web-author".equals(oxygenBundleDescriptor)
        && !"webapp".equals(oxygenBundleDescriptor)
        && !"content-fusion".equals(oxygenBundleDescriptor)) {
      
      // Default
      System.setProperty("com.valtevik.bundle.descriptor", "webapp");
    }
  }

  /**
   * Clears up all resources used by the Author component. Call it when you want to
   * release the Author loaded data.
   * 
   * <p><strong>NOTES:</strong> This method is for internal use only.</p>
   */
  public static void dispose() {
    // The initialized flag is not reset here, so calling init() after dispose() does nothing and
    // the security manager is not installed again.
    new DocumentModelInitializer().deactivate();
    SandboxSecurityManagerInstaller.restoreSecurityManager();
    
    // Remove the registered property listeners.
    for(OptionPropertyListener listener: getOptionsListeners()) {
      Options.getInstance().removePropertyListener(listener);
    }
  }
  
  /**
   * Initialize the editor variables.
   */
  private static void initEditorVariables() {
    EditorVariables.setArchiveExtensionsRecognizer(new @Immutable ZipArchiveRecognizer());
    EditorVariables.setXpathEvaluator(EditorVariablesSource.createXPathEvaluator(new XpathEvaluatorFactory()));
    
    // The resolvers look the value up at call time, so frameworks and plugins loaded later are
    // still found.
    EditorVariables.setFrameworkLocationResolver(frameworkName ->
      DocumentTypeRepository.getInstance().getDocumentTypeLocation(frameworkName));
    EditorVariables.setRootMapResolver(DITAAccess::getRootMapURL);
    // The resolvers look the value up at call time, so frameworks and plugins loaded later are
    // still found.
    EditorVariables.setPluginLocationResolver(pluginId ->
      PluginManager.getInstance().getPluginFolderLocation(pluginId));
  }
  
  /**
   * <p>Creates an author document model for a DITA Map.</p>
   *
   * @param contentUrl The system ID of the document.
   * @param content A reader for the content of the document.
   * @param sessionAttrs Session attributes. E.g. session attributes of the servlet request.
   * 
   * @return The new Oxygen API document contents.
   * 
   * @throws IOException Failure to load the contents of the document.
   * @throws SAXException Failure to create a DOM tree if the document content.
   * @throws AuthorModelInitializationException Cannot initialize model for editing.
   */
  public static DITAMapDocumentModel createDITAMapDocumentInfo(
      String contentUrl, 
      Reader content, 
      Map<String, ?> sessionAttrs) throws IOException, SAXException, AuthorModelInitializationException {
    // No CSS URLs are passed; styling comes from elsewhere.
    return createDITAMapDocumentInfo(new URL(contentUrl), content, Collections.EMPTY_LIST, sessionAttrs);
  }

  /**
   * <p>Creates an author document model for the document. This works for a DITA Map.</p>
   * 
   * @param contentUrl The system ID of the document.
   * @param sessionAttrs Session attributes. E.g. session attributes of the servlet request. 
   *  
   * @return The author model. 
   * 
   * @throws IOException Failure to load the contents of the document.
   * @throws SAXException Failure to process the XML input.
   * @throws AuthorModelInitializationException Cannot initialize model for editing.
   */
  public static DITAMapDocumentModel createDITAMapDocumentInfo(
      String contentUrl, 
      Map<String, ?> sessionAttrs) throws IOException, SAXException, AuthorModelInitializationException {
    // The cast relies on the DITA map builder producing a DITAMapDocumentModel.
    return (DITAMapDocumentModel)createAuthorDocumentInfoInternal(contentUrl, sessionAttrs, new InternalDITAMapDocumentBuilder());
  }
}
