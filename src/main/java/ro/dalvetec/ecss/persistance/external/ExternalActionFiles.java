package ro.dalvetec.ecss.persistance.external;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.TransformerFactoryImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.basic.xml.parser.ContentHandlerAdapter;
import ro.dalvetec.contentcompletion.xml.Context;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.UserActionRequiredException;
import ro.dalvetec.ecss.persistance.ActionModePO;
import ro.dalvetec.ecss.persistance.ActionPO;
import ro.dalvetec.ecss.persistance.AuthorExtensionPO;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.editor.xmleditor.prettyprint.PrettyPrintException;
import ro.dalvetec.exml.editor.xmleditor.prettyprint.PrettyPrinter;
import ro.dalvetec.exml.options.PersistenceSettings;
import ro.dalvetec.exml.options.frameworks.DescriptorUrls;
import ro.dalvetec.exml.serialize.state.ContentSettings;
import ro.dalvetec.exml.serialize.state.ContentType;
import ro.dalvetec.exml.serialize.state.EditorState;
import ro.dalvetec.exml.serialize.state.ElementStateMap;
import ro.dalvetec.exml.serialize.state.QualifiedName;
import ro.dalvetec.exml.serialize.state.WhitespaceMode;
import ro.dalvetec.net.protocol.FileBrowsingConnection;
import ro.dalvetec.net.protocol.FolderEntryDescriptor;
import ro.dalvetec.options.InvalidPersistentObjException;
import ro.dalvetec.options.PersistenceException;
import ro.dalvetec.options.PersistenceSerializer;
import ro.dalvetec.options.SerializationException;
import ro.dalvetec.ui.tree.TreeStateHandler;
import ro.dalvetec.util.Resource;
import ro.dalvetec.util.editorvars.EditorVariables;
import ro.dalvetec.xml.parser.ParserCreator;
import ro.dalvetec.xml.parser.SecureXMLReader;

public class ExternalActionFiles {
  
  private ExternalActionFiles() {
    // Not allowed
  }

  private static final String ATTR_ID = "id";
  private static final String ELEMENT_AUTHOR_ACTION = "authorAction";
  private static final Logger LOG = LoggerFactory.getLogger(ExternalActionFiles.class.getName());
  
  public static final String NAMESPACE = "http://www.valtevik.com/ns/author/external-action";
  private static final String DIR_NAME = "externalAuthorActions";

  /**
   * Save an action.
   * 
   * @param action Action.
   * @param file File to save the action into.
   * @return The saved file.
   * @throws IOException When the file cannot be created.
   * @throws TransformerException  Bad XML to action stylesheet.
   */
  public static File saveActionFile(ActionPO action, File file) throws IOException, TransformerException {
    return writeActionFile(action, file);
  }

  /**
   * Save an action.
   * 
   * @param action Action.
   * @param url Destination URL.
   * @return The saved file.
   * @throws IOException When the file cannot be created.
   * @throws TransformerException  Bad XML to action stylesheet.
   */
  public static File saveActionToUrl(ActionPO action, URL url) throws IOException, TransformerException {
    File file = DescriptorUrls.getCanonicalFile(url);
    if (file == null) {
      throw new IOException("External actions can be saved only to file URLs. Target: " + url);
    }
    return saveActionFile(action, file);
  }
  
  /**
   * Write the action to a file.
   * 
   * @param action The action.
   * @param file Target file.
   * @return File location. 
   * @throws IOException Could not create the file or its directories.
   * @throws TransformerException Internal error.
   */
  private static File writeActionFile(ActionPO action, File file) throws IOException, TransformerException {
    StreamSource actionSourceContent = new StreamSource(new StringReader(toXmlString(action)));
    StringWriter result = new StringWriter();
    createSerToXmlTransformer().transform(actionSourceContent, new StreamResult(result));
    String xmlContent = result.toString();
    
    try {
      EditorState formatOptions = createFormatOptions();
      xmlContent = PrettyPrinter.formatDocument(
          new StringReader(xmlContent), 
          file.toURI().toURL().toExternalForm(), 
          false /*indentAttributes*/, 
          2 /*indentSize*/, 
          100 /*maxLineLength*/, 
          "\n" /*newLine*/, 
          new TreeStateHandler(formatOptions));
    } catch (PrettyPrintException e) {
      // Can't pretty print. It may be invalid already (which could, however, be necessary).
      LOG.warn(e, e);
    }
    
    ensureFileExists(file);
    IOUtil.saveInURLWithUTF8(file.toURI().toURL(), xmlContent);
    
    return file;
  }
  
  /**
   * Ensure the file exists, ready to be written to.
   * 
   * @param file File.
   * @throws IOException Creation error.
   */
  private static void ensureFileExists(File file) throws IOException {
    if (!file.exists()) {
      File parent = file.getParentFile();
      if (!parent.exists()) {
        if (!parent.mkdirs()) {
          throw new IOException("Unable to create direcotries for external action file: " + file.getAbsolutePath());
        }
      }
      if (!file.createNewFile()) {
        throw new IOException("Unable to create external action file: " + file.getAbsolutePath());
      }
    }
  }

  /**
   * @return Formatting options for saved descriptors.
   */
  private static EditorState createFormatOptions() {
    return new EditorState() {
      
      @Override
      public ElementStateMap createElementStates() {
        ElementStateMap elementStates = new ElementStateMap(true);
        
        elementStates.put(new QualifiedName("argument", NAMESPACE), 
            new ContentSettings(ContentType.CONTENT_TYPE_MIXED, WhitespaceMode.SPACE_PRESERVE));
        elementStates.put(new QualifiedName("xpathCondition", NAMESPACE), 
            new ContentSettings(ContentType.CONTENT_TYPE_MIXED, WhitespaceMode.SPACE_PRESERVE));
        
        return elementStates;
      }
      
      @Override
      public ContentSettings createTextStates(Context context) {
        return null;
      }
    };
  }

  /**
   * Convert an action to its XML form.
   * 
   * @param actionDescriptor Action.
   * @return The XML form of the action.
   * @throws IOException Cannot obtain the XML form.
   */
  private static String toXmlString(ActionPO actionDescriptor) throws IOException {
    StringWriter stringWriter = new StringWriter();
    PersistenceSerializer serializer = new PersistenceSerializer(PersistenceSettings.DEFAULT_SETTINGS);
    serializer.setPrettyPrint(true); 
    try {
      if (!(actionDescriptor instanceof ExternalActionPO)) {
        actionDescriptor = new ExternalActionPO(actionDescriptor);
      }
      serializer.writeObject(actionDescriptor, stringWriter, false);
    } catch (ParserConfigurationException | PersistenceException| SerializationException e) {
      throw new IOException(e);
    }
    
    return stringWriter.toString();
  }
  
  /**
   * Create the transformer.
   * 
   * @return Transformer.
   * @throws TransformerConfigurationException Cannot compile stylesheet.
   */
  private static Transformer createSerToXmlTransformer() throws TransformerConfigurationException {
    return compileTransformer(resolveBuiltinResource("ser2xml.xsl"));
  }
  
  /**
   * @return a new transformer from the external action XML to the serialized form.
   */
  static Transformer createXmlToSerTransformer() throws TransformerConfigurationException {
    return compileTransformer(resolveBuiltinResource("xml2ser.xsl"));
  }
  
  private static String resolveBuiltinResource(String fileName) throws TransformerConfigurationException{
    final URL url = Resource.getResource("/builtin/author_external_action/" + fileName);
    if (url == null) {
      throw new TransformerConfigurationException(fileName + " not found.");
    }
    return url.toExternalForm();
  }

  /**
   * Compile a stylesheet from its terminal system id.
   * 
   * @param systemId Terminal system id.
   * @return The compiled stylesheet.
   * @throws TransformerConfigurationException Cannot compile.
   */
  private static Transformer compileTransformer(String systemId) throws TransformerConfigurationException {
    String stylesheetToUse = EditorVariables.expandEditorVariables(systemId, null);
    StreamSource styleSource = new StreamSource(stylesheetToUse);
    TransformerFactoryImpl f = new TransformerFactoryImpl();
    f.getConfiguration().setXIncludeAware(true);
    return f.newTransformer(styleSource);
  }
  
  /**
   * Relativize the paths of icons. Leaves absolute icon paths unchanged.
   * 
   * @param externalFile File descriptor in the framework.
   * @param iconPath Icon path.
   * @param frameworkBaseUrl Framework location.
   * @return The updated icon path.
   */
  private static String relativizeIconPath(File externalFile, String iconPath, URL frameworkBaseUrl) {
    String updatedPath = iconPath;
    
    if (iconPath != null && !iconPath.startsWith("/") && !iconPath.startsWith("$")) {
      try {
        URL correctExternalFile = URLUtil.correct(externalFile);
        URL resolvedIconFile = URLUtil.resolveRelativeSystemIDs(correctExternalFile, iconPath);
        updatedPath = "${framework}/" + URLUtil.makeRelative(frameworkBaseUrl, resolvedIconFile);
      } catch (IOException e) {
        // Failed to resolve the icon path. It may not be a path to a file.
        LOG.debug(e, e);
      }
    }
    
    return updatedPath;
  }

  /**
   * Get the name of a file relative to a base URL.
   * 
   * @param canonicalTarget Absolute file.
   * @param baseUrl Base URL.
   * @return The relative name.
   * @throws MalformedURLException The base URL is malformed.
   */
  private static String makeRelativeName(File canonicalTarget, URL baseUrl) throws MalformedURLException {
    String relativePath = URLUtil.makeRelative(baseUrl, URLUtil.correct(canonicalTarget));
    relativePath = relativePath.substring(relativePath.indexOf("/") + 1);
    return relativePath;
  }

  /**
   * If the original file is stored in a subfolder of the parent document type, 
   * try resolving the file path relative to the new parent document type.
   * <p>
   * The use case is saving an external action outside of the document type's
   * location. Normally, the file path is reused, as it is relative.
   * <p>
   * If the file was stored in a subdirectory of the framework, relocate it to
   * the new framework, so it can be found. 
   *  
   * @param oldParentType The old document type. If the file is outside of the framework, 
   * only its name is kept.
   * @param newParentType New document type.
   * @param original Original file path.
   * @return The relocated file, or <code>null</code> if the new document type has no folder.
   */
  public static File relocateFile(DocumentTypePO oldParentType, DocumentTypePO newParentType, File original) {
    String originalAbsolutePath = original.getAbsolutePath();
    String relativeName = original.getName();
    File oldFrameworkDir = DescriptorUrls.getCanonicalFile(oldParentType.getStoreLocation());
    if (oldFrameworkDir != null && originalAbsolutePath.startsWith(oldFrameworkDir.getAbsolutePath())) {
      try {
        relativeName = makeRelativeName(original, oldParentType.getStoreLocation());
      } catch (MalformedURLException e) {
        // Cannot resolve the path.
      }
    }
    
    // Fallback on using the framework storage folder.
    File folder = namedExternalActionsFolder(newParentType.getStoreLocation());
    if (folder == null) {
      return null;
    }
    
    return new File(folder, relativeName);
  }

  /**
   * Relativize paths to action icons. Only actions with external location are affected.
   * If the icon is not an absolute path, it is resolved against the external location
   * of each action.
   * 
   * @param actions All actions to be affected.
   * @param baseUrl Framework location.
   */
  public static void resolveIconPaths(List<ActionPO> actions, URL baseUrl) {
    for (ActionPO action : actions) {
      File externalFile = action.getExternalLocationFile();
      if (externalFile != null) {
        String smallIconPath = action.getSmallIconPath();
        if (smallIconPath != null && smallIconPath.length() > 0) {
          action.setSmallIcon(relativizeIconPath(externalFile, smallIconPath, baseUrl));
        }
        String largeIconPath = action.getLargeIconPath();
        if (largeIconPath != null && largeIconPath.length() > 0) {
          action.setLargeIcon(relativizeIconPath(externalFile, largeIconPath, baseUrl));
        }
      }
    }
  }

  /**
   * Attach all external action files to a document type.
   * 
   * @param parentType Document type or framework.
   */
  public static void attachExternalActions(DocumentTypePO parentType) {
    List<ActionPO> externalActions = loadExternalActions(parentType);
    if (!externalActions.isEmpty()) {
      AuthorExtensionPO authorExtension = parentType.getAuthorExtension();
      if (authorExtension == null) {
        authorExtension = new AuthorExtensionPO();
        parentType.setAuthorExtension(authorExtension);
      }
      
      authorExtension.setExternalActionDescriptors(externalActions.toArray(new ActionPO[0]));
    }
  }

  /**
   * Load all external actions for a document type. Includes all actions located in the document 
   * type's storage location, as well as actions stored in a subdirectory of the latter.
   * <p>
   * In case of frameworks, loading from the named subdirectory allows decoupling external actions
   * from the framework file.
   * 
   * @param frameworkType Editing descriptor type.
   * 
   * @return External action descriptors.
   */
  public static List<ActionPO> loadExternalActions(DocumentTypePO frameworkType) {
    URL storeLocation = frameworkType.getStoreLocation();
    List<ActionPO> externalActions = new ArrayList<>();
    if (storeLocation != null) {
      externalActions.addAll(loadActionsFromUrl(externalActionsUrl(storeLocation)));
      externalActions.addAll(loadActionsFromUrl(namedExternalActionsUrl(storeLocation)));
      resolveIconPaths(externalActions, frameworkType.getStoreLocation());
    }
    return externalActions;
  }

  /**
   * @param frameworkRoot Framework folder.
   * @return The external actions subfolder of the framework folder.
   */
  public static File externalActionsSubfolder(File frameworkRoot) {
    return new File(frameworkRoot, DIR_NAME);
  }
  
  /**
   * Physical location for a named framework. If the framework file is dynamic, 
   * the external actions of that framework are also stored dynamically.
   * 
   * @param storeLocation Location of the document type. Usually the framework.
   * @return The directory holding external actions declared in the framework.
   * May or may not exist.
   */
  public static File namedExternalActionsFolder(URL storeLocation) {
    return DescriptorUrls.getCanonicalFile(namedExternalActionsUrl(storeLocation));
  }
  
  /**
   * URL folder location for a named framework. If the framework file is dynamic, 
   * the external actions of that framework are also stored dynamically.
   * 
   * @param storeLocation Location of the document type. Usually the framework.
   * @return The directory URL holding external actions declared in the framework.
   * May or may not exist.
   */
  public static URL namedExternalActionsUrl(URL storeLocation) {
    if (storeLocation == null) {
      return null;
    }
    
    String baseName = URLUtil.removeExtension(URLUtil.extractFileName(storeLocation));
    try {
      return new URL(storeLocation, baseName + "_" + DIR_NAME + "/");
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException("Invalid framework location: " + storeLocation, e);
    }
  }

  /**
   * Physical folder location for a named framework. If the framework file is dynamic, 
   * the external actions of that framework are also stored dynamically.
   * 
   * @param frameworkLocation Location of the framework.
   * @return The directory holding external actions declared in the framework.
   * May or may not exist.
   */
  public static File namedExternalActionsFolderPath(String frameworkLocation) {
    try {
      return namedExternalActionsFolder(URLUtil.correct(new File(frameworkLocation)));
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException("Invalid framework location: " + frameworkLocation, e);
    }
  }

  /**
   * Save only the external actions in a document type.
   * 
   * @param dt Editing descriptor.
   */
  public static void saveDocumentTypeActions(DocumentTypePO dt) {
    if (dt.getAuthorExtension() != null) {
      dt.getAuthorExtension().saveExternalActions();
    }
  }

  /**
   * Load an action from its XML form.
   * 
   * @param actionFile Location of the action in XML form.
   * @return The loaded actions.
   * @throws TransformerException Error in the XML file.
   * @throws IOException Cannot read the action.
   */
  public static ActionPO loadActionFile(File actionFile) throws TransformerException, IOException {
    return loadActionFromUrl(URLUtil.correct(actionFile));
  }

  /**
   * Load an action from its XML form.
   * 
   * @param actionUrl Location of the action in XML form.
   * @return The loaded actions.
   * @throws TransformerException Error in the XML file.
   * @throws IOException Wrong location.
   */
  public static ActionPO loadActionFromUrl(URL actionUrl) throws TransformerException, IOException {
    File actionFile = DescriptorUrls.getCanonicalFile(actionUrl);
    Transformer loadingTransformer = TransformerPool.getInstance().borrowTransformer();
    StringWriter sw = new StringWriter();
    try {
      // Actions listed through a folder-browsing connection are read from their URL.
      StreamSource streamSource = actionFile != null ? new StreamSource(actionFile) : new StreamSource(actionUrl.toExternalForm());
      StreamResult streamResult = new StreamResult();
      streamResult.setWriter(sw);
      loadingTransformer.transform(streamSource, streamResult);
    } finally {
      TransformerPool.getInstance().releaseTransformer(loadingTransformer);
    }
    
    if (LOG.isDebugEnabled()) {
      LOG.debug(sw.toString());
    }
    
    Reader externalAactionsDescriptorReader = new StringReader(sw.toString());
    ExternalActionPO action = null;
    try {
      PersistenceSerializer serializer = new PersistenceSerializer(PersistenceSettings.DEFAULT_SETTINGS);
      // Files are pretty printed. See saveActionFile(...).
      serializer.setPrettyPrint(true);
      
      action = (ExternalActionPO) serializer.readObject(externalAactionsDescriptorReader);
      action.setExternalLocation(actionUrl);
      ensureActionDefaults(action);
    } catch (SAXException | ParserConfigurationException | PersistenceException | InvalidPersistentObjException e) {
      if (LOG.isDebugEnabled()) {
        LOG.debug(e, e);
      }
      throw new IOException("Error encountered while parsing author action file: "
          + (actionFile != null ? actionFile.getAbsolutePath() : URLUtil.clearUserInfo(actionUrl)), e);
    } finally {
      externalAactionsDescriptorReader.close();
    }

    
    return action;
  }

  /**
   * Ensure the action is loadable.
   * 
   * @param action Action
   * @throws IOException The action has no ID.
   */
  private static void ensureActionDefaults(ActionPO action) throws IOException {
    if (action.getId() == null) {
      throw new IOException("The action is missing an ID.");
    }
    if (action.getName() == null) {
      action.setName("Missing Name");
    }
    if (action.getDescription() == null) {
      action.setActionDescription("");
    }
    if (action.getActionModesList() == null) {
      action.setActionModeDescriptors(new ActionModePO[0]);
    }
  }

  /**
   * Physical location for a dynamic framework. If the framework file is dynamic, 
   * the external actions of that framework are also stored dynamically.
   * <p>
   * This requires the document type is using dynamic content.
   * 
   * @param storeLocation Location of a framework.
   * @return The directory holding external actions declared in the framework.
   * May or may not exist.
   */
  public static File externalActionsFolder(URL storeLocation) {
    return DescriptorUrls.getCanonicalFile(externalActionsUrl(storeLocation));
  }
  
  /**
   * URL location for a dynamic framework. If the framework file is dynamic, 
   * the external actions of that framework are also stored dynamically.
   * <p>
   * This requires the document type is using dynamic content.
   * 
   * @param storeLocation Location of a framework.
   * @return The directory holding external actions declared in the framework.
   * May or may not exist.
   */
  public static URL externalActionsUrl(URL storeLocation) {
    if (storeLocation == null) {
      return null;
    }
    try {
      return new URL(storeLocation, DIR_NAME + "/");
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException("Invalid framework location: " + storeLocation, e);
    }
  }

  /**
   * Physical location for a framework. If the framework file is dynamic, 
   * the external actions of that framework are also stored dynamically.
   * <p>
   * This requires the document type is using dynamic content.
   * 
   * @param frameworkPath Location of a framework.
   * @return The directory holding external actions declared in the framework.
   * May or may not exist.
   */
  public static File externalActionsFolderPath(String frameworkPath) {
    try {
      return externalActionsFolder(URLUtil.correct(new File(frameworkPath)));
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException("Invalid framework location: " + frameworkPath, e);
    }
  }

  /**
   * Load actions from a folder. May or may not be recursive (depending on
   * the implementation). Deserialization errors are logged, but affected 
   * files are then skipped. Loading other files can continue if one 
   * file fails to parse.
   * 
   * @param storeLocation Source directory.
   * 
   * @return Loaded actions. Never <code>null</code>.
   */
  public static List<ActionPO> loadActionsFromFile(File storeLocation) {
    if (storeLocation == null) {
      return new ArrayList<ActionPO>();
    }
    try {
      return loadActionsFromUrl(URLUtil.correct(storeLocation));
    } catch (MalformedURLException e) {
      LOG.error(e, e);
      return new ArrayList<ActionPO>();
    }
  }
  
  /**
   * Load actions from a folder. May or may not be recursive (depending on
   * the implementation). Deserialization errors are logged, but affected 
   * files are then skipped. Loading other files can continue if one 
   * file fails to parse.
   * 
   * @param storeLocationUrl Source directory.
   * 
   * @return Loaded actions. Never <code>null</code>.
   */
  public static List<ActionPO> loadActionsFromUrl(URL storeLocationUrl) {
    final List<ActionPO> actions = new ArrayList<>();
    
    if (storeLocationUrl == null) {
      return actions;
    }
    
    File storeLocation = DescriptorUrls.getCanonicalFile(storeLocationUrl);
    if (storeLocation != null) {
      if (storeLocation.isDirectory()) {
        forEachXmlFile(storeLocation, file -> {
          try {
            actions.add(loadActionFile(file));
          } catch (Exception e) {
            // Action failed to parse
            LOG.error(e, e);
          }
        });
      }
    } else {
      try {
        URLConnection connection = storeLocationUrl.openConnection();
        if (connection instanceof FileBrowsingConnection) {
          loadActionsFromConnection(actions, ((FileBrowsingConnection) connection));
        }
      } catch (Exception e) {
        LOG.error(e, e);
      }
    }
    return actions;
  }

  /**
   * Read actions using a {@link FileBrowsingConnection}, traversing recursively
   * the content.
   * 
   * @param actionsAccumulator Accumulated actions.
   * @param frameworksAndScenariosConnection Connection.
   * @throws IOException Downloading error.
   * @throws UserActionRequiredException User did not enter authentication details.
   * @throws MalformedURLException Cannot interpret a location as a URL.
   */
  private static void loadActionsFromConnection(
      final List<ActionPO> actionsAccumulator,
      FileBrowsingConnection frameworksAndScenariosConnection)
          throws IOException, UserActionRequiredException, MalformedURLException {
    List<FolderEntryDescriptor> entries = frameworksAndScenariosConnection.listFolder();
    if (entries != null) {
      for (FolderEntryDescriptor folderEntryDescriptor : entries) {
        URL folderEntryURL = new URL(folderEntryDescriptor.getAbsolutePath());
        if (folderEntryDescriptor.getAbsolutePath() != null && folderEntryDescriptor.getAbsolutePath().endsWith("/")) {
          actionsAccumulator.addAll(loadActionsFromUrl(folderEntryURL));
        } else if (isXmlFileName(URLUtil.extractFileName(folderEntryURL))) {
          try {
            actionsAccumulator.add(loadActionFromUrl(folderEntryURL));
          } catch (Exception e) {
            LOG.error(e, e);
          }
        }
      }
    }
  }

  /**
   * Recursively scans a folder to find XML files, and passes them to an acceptor.
   * 
   * @param folder The folder to scan. If it is not a directory, nothing 
   * is passed to the acceptor.
   * @param acceptor Consumer.
   */
  private static void forEachXmlFile(File folder, Consumer<File> acceptor) {
    File[] children = folder.listFiles();
    if (children != null) {
      for (File child : children) {
        if (child.isFile()) {
          if (isXmlFileName(child.getName())) {
            acceptor.accept(child);
          }
        } else {
          forEachXmlFile(child, acceptor);
        }
      }
    }
  }

  /**
   * @param xmlFileName Short file name.
   * @return TRUE if the file is seen as an external action.
   */
  public static boolean isXmlFileName(String xmlFileName) {
    return "xml".equals(URLUtil.getExtension(xmlFileName));
  }
  
  /**
   * Read the id of the action from its own file, looking only at the root element.
   * 
   * @param actionFile Action file.
   * @return ID of found action, or an empty optional.
   */
  public static Optional<String> readActionId(File actionFile) {
    final String[] ids = new String[1];
    if (isXmlFileName(actionFile.getName())) {
      XMLReader reader = ParserCreator.newXRNoValidFakeResolver();
      try {
        reader.setContentHandler(new ContentHandlerAdapter() {
          @Override
          public void startElement(
              String uri, String localName, String qName, Attributes atts)
                  throws SAXException {
            if (localName.equals(ELEMENT_AUTHOR_ACTION) &&
                NAMESPACE.equals(uri)) {
              ids[0] = atts.getValue(ATTR_ID);
            }
            throw new StopParseException();
          }
        });
        SecureXMLReader.parse(reader, URLUtil.correct(actionFile).toExternalForm());
      } catch (StopParseException e) {
        // Got it!
      } catch (IOException | SAXException e) {
        LOG.error(e, e);
      }
    }
    
    return Optional.ofNullable(ids[0]);
  }

  /**
   * Read the ids of the actions from all files in the  storage folder.
   * <p>
   * Invalid files are ignored, as errors are signalled during actual
   * reading.
   * 
   * @param actionsFolder Folder to scan.
   * @return Found action ids.
   */
  public static List<String> readActionIds(File actionsFolder) {
    final List<String> ids = new ArrayList<>();
    if (actionsFolder.isDirectory()) {
      forEachXmlFile(actionsFolder, xmlFile -> {
        Optional<String> id = readActionId(xmlFile);
        if (id.isPresent() && id.get().length() > 0) {
          ids.add(id.get());
        }
      });
    }
    return ids;
  }
  
  /**
   * Stop an XML parser from reading the document. No error is reported
   * whatsoever, it's considered that the stop happened by design.
   *
   */
  private static class StopParseException extends SAXException {
  }
}
