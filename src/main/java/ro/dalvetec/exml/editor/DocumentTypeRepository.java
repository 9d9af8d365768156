package ro.dalvetec.exml.editor;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.basic.io.NonCloseableReader;
import ro.dalvetec.basic.util.Equaler;
import ro.dalvetec.basic.util.URLInfo;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.extensions.api.DocumentTypeAdvancedCustomRuleMatcher;
import ro.dalvetec.ecss.extensions.api.DocumentTypeCustomRuleMatcher;
import ro.dalvetec.ecss.extensions.api.Extension;
import ro.dalvetec.ecss.extensions.api.ExtensionException;
import ro.dalvetec.ecss.extensions.ExtensionManager;
import ro.dalvetec.ecss.persistance.external.ExternalActionFiles;
import ro.dalvetec.ecss.webapp.remoteframeworks.RemoteFrameworksDocumentTypes;
import ro.dalvetec.exml.editor.persistance.ClasspathPO;
import ro.dalvetec.exml.editor.persistance.DocTypeSchemaPO;
import ro.dalvetec.exml.editor.persistance.DocumentTypeEntryPO;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.editor.persistance.DocumentTypeRulePO;
import ro.dalvetec.exml.editor.persistance.DocumentTypeLocationKey;
import ro.dalvetec.exml.editor.persistance.ExtensionResolver;
import ro.dalvetec.exml.editor.persistance.patcher.PersistentObjectPOPatch;
import ro.dalvetec.exml.editor.xmleditor.transform.Scenario;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.options.frameworks.DescriptorUrls;
import ro.dalvetec.find.pattern.StringMatcher;
import ro.dalvetec.options.NotifyableMap;
import ro.dalvetec.options.OptionPropertyListener;
import ro.dalvetec.options.OptionsMap;
import ro.dalvetec.util.editorvars.EditorVariables;
import ro.dalvetec.xml.DocumentTypeUtil;

/**
 * The document types repository.
 */
@SkipObfuscate(classes=SkipLevel.NOT_SPECIFIED, fields = SkipLevel.NOT_SPECIFIED, methods = SkipLevel.PUBLIC)
public class DocumentTypeRepository implements DocumentTypeProvider {

  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(DocumentTypeRepository.class.getName());
  /**
   * Java match class for DITA topic.
   */
  private static final String ditaTopicRuleMatcherClass = "ro.dalvetec.ecss.extensions.dita.topic.DITATopicCustomRuleMatcher";
  
  /**
   * Java match class for DITA map.
   */
  private static final String ditaMapRuleMatcherClass = "ro.dalvetec.ecss.extensions.dita.map.DITAMapCustomRuleMatcher";

  /**
   * Java match class for DITA 2.x topic.
   */
  private static final String ditaTopic2xRuleMatcherClass = "ro.dalvetec.ecss.extensions.dita.topic.DITATopic2_xCustomRuleMatcher";
  
  /**
   * Java match class for DITA 2.x map.
   */
  private static final String ditaMap2xRuleMatcherClass = "ro.dalvetec.ecss.extensions.dita.map.DITAMap2_xCustomRuleMatcher";

  
  /**
   * Singleton instance
   */
  private static DocumentTypeRepository instance = null;

  /**
   * The types.
   */
  List<DocumentTypePO> documentTypes = new ArrayList<>();
  /**
   * Cached list of all document type descriptors.
   */
  private DocumentTypePO[] cachedDescriptors;
  /**
   * Reflects whether we are currently storing the options. 
   */
  private boolean storing = false;
  
  /**
   * Compare document types for priorities. The higher is better. Inequality on the
   * right side of the comparison function zero implies meaning that the first argument
   * comes before the second in the sorted order. 
   * <p>
   * In other words, in the list resulted from a sorting with this class you should 
   * expect that the frameworks with higher priority occur before the ones 
   * with lower priority.
   * </p>
   * 
   */
  public static final Comparator<DocumentTypePO> priorityComparator = new Comparator<DocumentTypePO>() {

    /**
     * <p>Compare descriptors:</p>
     * 
     * <ol>
     *  <li>by priority if priorities differ</li>
     *  <li>by name if priorities are the same</li>
     *  <li>by id if priorities and names are the same</li>
     * </ol>
     * 
     */
    @Override
    public int compare(DocumentTypePO d1, DocumentTypePO d2) {
      // Higher priority sorts first. For example, priorities 5 and 3 give 3 - 5 = -2, so the
      // descriptor with priority 5 comes first.
      int diff = d2.getPriority() - d1.getPriority();
      if (diff == 0) {
        // The placement result does not take part in the ordering.
        comparePlacement(d1, d2);
        // Equal priorities fall back to name order and then ID order, so the result does not
        // depend on the order of the input.
        diff = d1.getName().compareTo(d2.getName());
        if (diff == 0) {
          diff = d1.getId().compareTo(d2.getId());
        }
      }
      return diff;
    }
    
    /**
     * Compare the two descriptors based on users user frameworks sub-directory.
     * 
     * @param d1 Descriptor 1.
     * @param d2 Descriptor 2.
     *     
     * @return less than 0 if first has 'higher priority'.
     *         0 if they have the same priority.
     *         greater than 0 if second has 'higher priority'.
     *         
     * @see {@link #isInUserFrameworksDir(DocumentTypePO) for the definition of 'higher priority'}
     */
    private int comparePlacement(DocumentTypePO d1, DocumentTypePO d2) {
      boolean b1 = isInUserFrameworksDir(d1);
      boolean b2 = isInUserFrameworksDir(d2);
      int result = 0;
      if (b1 && !b2) {
        result = -1;
      } else if (!b1 && b2) {
        result = 1;
      }
      return result;
    }
    
    /**
     * Check if the provided descriptor is stored in a sub-directory of 
     * one of the user's frameworks directories.
     * 
     * @param d The descriptor to test. 
     * 
     * @return <code>true</code> if it is stored in one of the user's frameworks directories.
     */
    private boolean isInUserFrameworksDir(DocumentTypePO d) {
      File canonicalFile = DescriptorUrls.getCanonicalFile(d.getStoreLocation());
      boolean result = false;
      if (canonicalFile != null) {
        // Get the file path from the parent directory
        String parentFolderPath = canonicalPathOf(canonicalFile.getParentFile());
        File[] frameworksDirectories = EditorVariables.getUserFrameworksDirs();
        if (parentFolderPath != null && frameworksDirectories != null && frameworksDirectories.length != 0) {
          // Iterate over the user frameworks directories
          for (File frameworksDirectory : frameworksDirectories) {
            // Get canonical path of each framework directory
            String formatedFrameworkDirectory = canonicalPathOf(frameworksDirectory);
            // and compare it with the parametrical ones
            if (parentFolderPath.startsWith(formatedFrameworkDirectory)) {
              result = true;
              break;
            }
          }
        }
      }
      return result;
    }
    
    /**
     * Get the canonical path of a file.
     * 
     * @param f The file.
     * 
     * @return The absolute path or <code>null</code> if there were IO exceptions. 
     */
    private String canonicalPathOf(File f) {
      String fileFormatedPath;
      try {
        fileFormatedPath = f.getCanonicalPath();
      } catch (IOException e) {
        // A path that cannot be resolved is reported as null. A null parent path makes
        // isInUserFrameworksDir return false.
        fileFormatedPath = null;
      }
      return fileFormatedPath;
    }
  };

  /**
   * Sets the singleton.
   * 
   * @param repository the instance
   */
  public static void setInstance(DocumentTypeRepository repository) {
    instance = repository;
  }

  /**
   * Default constructor.
   * 
   * @param options the options
   */
  DocumentTypeRepository(OptionsMap options) {
    // Reload on option changes is suppressed while store() is writing, so this repository is not
    // rebuilt from the values it is writing itself.
    options.addPriorityListener(new OptionPropertyListener(optionKeys) {
      
      /**
       * Update all options and revalidate all document types.
       */
      @Override
      public void update() {
        if (!storing) {
          reloadFromOptions();
        }
      }
    });
    // The list is loaded before this instance registers with the shared cache.
    this.reload(options);
    DocumentTypeCache.get().register(this);
  }

  /**
   * Fill in with the object arrays stored in options.
   *
   * @param options The options to read from.
   */
  public void reload(NotifyableMap options) {
    ExtensionManager.refresh();
    DocumentTypePO[] types = loadSortedTypes(options);

    DocumentTypeEntryPO[] order = (DocumentTypeEntryPO[]) options.getObjectArrayProperty("document.types.order", DocumentTypeEntryPO.class);
    List<DocumentTypePO> sortedTypes = new ArrayList<DocumentTypePO>();

    // Add usual document types to the list.
    for (int i = 0; i < types.length; i++) {
      // Every loaded type starts enabled. Its flag then changes only through a matching order
      // entry and, after that, through the environment variable.
      types[i].setEnabled(true);
      sortedTypes.add(types[i]);
    }

    for (int i = 0; i < sortedTypes.size(); i++) {
      DocumentTypePO result = sortedTypes.get(i);
      String id = result.getId();
      // Find entry.
      for (int j = 0; j < order.length; j++) {
        if (id.equals(order[j].getDocumentTypeID())) {
          // types and sortedTypes hold the same instances at the same index, so this updates
          // result.
          types[i].setEnabled(order[j].isEnabled());
          break;
        }
      }
      
      // Check for augmentations.
      ExternalActionFiles.attachExternalActions(result);
    }
    this.documentTypes = sortedTypes;

    // Runs after the stored order, so a framework listed in the environment variable is disabled
    // even when the stored options enable it.
    applyDisabledFrameworks();

    // The expanded descriptors depend on the list just replaced, so they must be rebuilt.
    clearCache();
  }

  /**
   * Disables the frameworks whose IDs are listed (comma separated) in the
   * OXYGEN_WEBAPP_DISABLED_FRAMEWORKS environment variable.
   */
  private void applyDisabledFrameworks() {
    // Let's try to see if we have environment variable with disabled frameworks.
    String disableFrameworks = System.getenv("OXYGEN_WEBAPP_DISABLED_FRAMEWORKS");
    // If the variable is unset, the flags from the stored order are left unchanged.
    if (disableFrameworks == null) {
      return;
    }
    // Entries are not trimmed, so an ID must appear exactly, without surrounding spaces. For
    // example, "a,b" disables IDs "a" and "b", while "a, b" disables "a" and " b".
    String[] frameworks = disableFrameworks.split(",");
    Set<String> frameworkIds = new HashSet<String>(Arrays.asList(frameworks));
    
    if (logger.isDebugEnabled()) {
      logger.debug("Frameworks to disable " + frameworkIds);
    }

    // Disable a framework
    for (int i = 0; i < documentTypes.size(); i++) {
      DocumentTypePO documentType = documentTypes.get(i);
      if (frameworkIds.contains(documentType.getId())) {
        if (logger.isDebugEnabled()) {
          logger.debug("Disabling framework: " + documentType.getId());
        }
        documentType.setEnabled(false);
      }
    }
  }

  /**
   * Load the document types as they are stored in the provided options.
   * 
   * @param options Options to read from.
   *
   * @return The list of document type descriptors sorted by priority.
   */
  private static DocumentTypePO[] loadSortedTypes(NotifyableMap options) {
    DocumentTypePO[] types = (DocumentTypePO[]) options.getObjectArrayProperty("document.types", DocumentTypePO.class);
    // Sorted in place: higher priority first, then by name, then by ID.
    Arrays.sort(types, priorityComparator);
    return types;
  }

  /**
   * Return the location to a resource for given document type (referenced by name) or null if not found.
   *
   * @param name - name of the document type for which to return the location.
   */
  public URL getDocumentTypeLocation(String name) {
    URL location = null;
    for (int i = 0; i < this.documentTypes.size(); i++) {
      DocumentTypePO documentType = documentTypes.get(i);
      // Only enabled types are considered. The first name match in stored order wins, and null
      // means none was found.
      if (documentType.isEnabled() && documentType.getName().equals(name)) {
        location = documentType.getStoreLocation();
        break;
      }
    }
    return location;
  }


  /**
   * Updates the data structures from the actual options. This method should reflect and update the content of <code>
   * documentTypes</code> field.
   */
  public void reloadFromOptions() {
    reload(Options.getInstance());
  }

  /**
   * The list of keys into the options table whose changes may influence the content of this object.
   */
  private static String[] optionKeys = new String[]{
          "document.types", "document.types.order", "dita.ot.directory"};

  /**
   * Creates a new instance of the component: if <code>instance</code> is <code>null</code>, this method creates an
   * instance using the current options, and sets the <code>instance</code> field with it.
   *
   * @return the single instance of this component
   */
  public static synchronized DocumentTypeRepository getInstance() {
    // The instance is created on first use from the current options. Callers after that share it
    // until it is cleared or replaced.
    if ( instance == null){
      instance =  new DocumentTypeRepository(Options.getInstance());
    }
    return instance;
  }

  /**
   * Resets the instance (for tests to always create an instance from current options)
   */
  public synchronized static void clearInstanceTest() {
    instance = null;
  }

  /**
   * Stores the current data to the actual options.
   *
   * @param options the options where to store the data.
   */
  public void store(NotifyableMap options) {
    // Set before any option is written and reset in finally, so the listener reloads again even if
    // storing throws.
    storing = true;
    try {
      List<DocumentTypeEntryPO> order = new ArrayList<DocumentTypeEntryPO>();
      for (int i = 0; i < this.documentTypes.size(); i++) {
        DocumentTypePO result = documentTypes.get(i);
        String id = result.getId();
        // Only disabled types get an order entry. reload() treats every type with no entry as
        // enabled, so the two stay in agreement.
        if(!result.isEnabled() ){
          order.add(new DocumentTypeEntryPO(id, result.isEnabled()));
        }
        
        // Save actions if they have changed. Must keep them separately.
        ExternalActionFiles.saveDocumentTypeActions(result);
      }
  
      //Store document types
      boolean wasLazy = options.isLazy();
      // In lazy mode, events for both properties are collected and fired together, so listeners
      // never see the new types paired with the old order.
      if (!wasLazy) {
        options.setLazy(true);
      }
      // Please note that the elements in this set may share
      // PersistentObject instances with the ones from 'documentTypes' list.  
      Set<DocumentTypePO> sortedDocumentTypes = new TreeSet<>(documentTypes);
      // Sets the document types persistent objects setting
      // a new array with the sorted elements.
      options.setObjectArrayProperty("document.types", sortedDocumentTypes.toArray(new DocumentTypePO[0]));
      if (order.isEmpty()) {
        options.setObjectArrayProperty("document.types.order", new DocumentTypeEntryPO[0]);
      } else {
        options.setObjectArrayProperty("document.types.order", order.toArray(new DocumentTypeEntryPO[0]));
      }
  
      // Only the call that switched lazy mode on fires the collected events and restores the mode.
      // If the map was already lazy, the caller that owns lazy mode fires them later.
      if (!wasLazy) {
        options.fireCollectedEvents();
        options.setLazy(wasLazy);
      }
    } finally {
      storing = false;
    }
  }


  /**
   * Returns the document type descriptor for the given identifier or <code>null</code> if it doesn't exist.
   *
   * @param id the identifier of the document type that is requested
   * @return the found document type descriptor, or <code>null</code> if it doesn't exist
   */
  public DocumentTypePO getDocumentTypeDescriptor(String id) {
    // This searches the expanded descriptors, including remote types.
    // getDocumentTypeDescriptorUntouched searches only the stored instances.
    DocumentTypePO[] documentTypes = getDocumentTypeDescriptors();
    DocumentTypePO documentType = null;
    for (DocumentTypePO docType : documentTypes) {
      if (docType.getId().equals(id)){
        documentType = docType;
        break;
      }
    }
    return documentType;
  }

  /**
   * Returns the exact descriptor instance as it is stored in the descriptor list or <code>null </code> if not found
   * for the given identifier.
   *
   * @param id the identifier of the document type that is searched
   * @return
   *    the exact descriptor instance as it is stored in the descriptor list or <code>null </code> if not found
   */
  public DocumentTypePO getDocumentTypeDescriptorUntouched(String id) {
    // This returns the stored instance without its patch expanded. Changes made to it need
    // clearCache() before they show up in the expanded descriptors.
    DocumentTypePO result = null;
    for (int i = 0; i < this.documentTypes.size(); i++) {
      DocumentTypePO documentType = documentTypes.get(i);
      if (documentType.getId().equals(id)) {
        result = documentType;
        break;
      }
    }
    return result;
  }

  /**
   * Returns the first enabled document type that matches the given parameters.
   *
   * @param namespaceURI        the namespace URI of the document root tag.
   * @param localName           the local name of the document root tag.
   * @param systemID            the system id of a document public id declaration.
   * @param publicID            the public id of a document public id declaration.
   * @param rootATTRName        the local name of the document root attributes.
   * @param rootATTR            the first root attribute.
   * @param filterUtilLocal     the stream to fetch the data.
   *
   * @return The found document type or <code>null</code>.
   */
  public DocumentTypePO getDocumentTypePO(
          String namespaceURI,
          String localName,
          String systemID,
          String publicID,
          String rootATTRName,
          Attributes rootATTR,
          NonCloseableReader filterUtilLocal) {

    return getDocumentTypePO(
        getDocumentTypeDescriptors(),
        namespaceURI,
        localName,
        systemID,
        publicID,
        rootATTRName,
        rootATTR,
        filterUtilLocal,
        null);
  }

  /**
   * Returns the first enabled document type that matches the given parameters.
   *
   * @param types The list of document types to search in.
   * @param namespaceURI        the namespace URI of the document root tag.
   * @param localName           the local name of the document root tag.
   * @param systemID            the system id of a document public id declaration.
   * @param publicID            the public id of a document public id declaration.
   * @param rootATTRName        the local name of the document root attributes.
   * @param rootATTR            the first root attribute.
   * @param filterUtilLocal     the stream to fetch the data.
   * @param docURLCustomParams Custom parameters, read from normal query string.
   *
   * @return The found document type or <code>null</code>.
   */
  public DocumentTypePO getDocumentTypePO(
          DocumentTypePO[] types,
          String namespaceURI,
          String localName,
          String systemID,
          String publicID,
          String rootATTRName,
          Attributes rootATTR,
          NonCloseableReader filterUtilLocal,
          Map<String, String> docURLCustomParams) {
      
    // Check for URL parameters.
    Map<String, String> customParams = getQueryParameters(systemID, docURLCustomParams);
    // Filter system ID because we now will use only the path.
    systemID = URLUtil.removeQueryOrAnchorFromName(systemID);
    if (logger.isDebugEnabled()) {
      logMatchAttempt(namespaceURI, localName, systemID, publicID, rootATTR);
    }
    // The system ID here no longer has its query or anchor. Those parameters reach the custom
    // matchers only through customParams.
    DocumentTypePO result = findMatchingType(types, namespaceURI, localName, systemID, publicID, rootATTRName, rootATTR, customParams, filterUtilLocal);
    if (logger.isDebugEnabled()) {
      String msg = "Framework match: " + ((result != null) ? result.getName() : null);
      logger.debug(msg);
    }
    return result;
  }

  /**
   * Find a matching type among those received as a parameter.
   * The matching types should be in priority order.
   * 
   * @param types The list of all document types.
   * @param namespaceURI        the namespace URI of the document root tag.
   * @param localName           the local name of the document root tag.
   * @param systemID            the system id of a document public id declaration.
   * @param publicID            the public id of a document public id declaration.
   * @param rootATTRName        the local name of the document root attributes.
   * @param rootATTR            the first root attribute.
   * @param customParams        Map with custom parameters.
   * @param filterUtilLocal     the stream to fetch the data.
   * 
   * @return The found document type or <code>null</code>.
   */
  private DocumentTypePO findMatchingType(
      DocumentTypePO[] types, 
      String namespaceURI,
      String localName, 
      String systemID, 
      String publicID, 
      String rootATTRName,
      Attributes rootATTR, 
      Map<String, String> customParams, 
      NonCloseableReader filterUtilLocal) {
    DocumentTypePO result = null;
    
    // Types are tried in array order, and the first enabled type with any rule that passes every
    // check wins. The order of the array therefore decides which framework matches, and disabled
    // types are skipped before any rule is read.
    ForEachType: for (DocumentTypePO docType : types) {
      if (docType.isEnabled()) {
        // Iterate all the rules for that type
        DocumentTypeRulePO[] rules = docType.getDoctypeRules();
        ClasspathPO classpath = docType.getClasspath();
        if (rules != null) {
          for (int i = 0; i < rules.length; i++) {
            DocumentTypeRulePO doctypeRulePO = rules[i];
            String ruleNamespace = doctypeRulePO.getNamespace();
            String ruleRoot = doctypeRulePO.getRootElem();
            String ruleSystemID = doctypeRulePO.getFileName();
            String rulePublicID = doctypeRulePO.getPublicID();
            String ruleAttributeName = doctypeRulePO.getAttributeLocalName();
            String ruleAttributeUri = doctypeRulePO.getAttributeNamespace();
            String ruleAttrValue = doctypeRulePO.getAttributeValue();
            String extensionID = doctypeRulePO.getJavaRuleClass();
            if (logger.isDebugEnabled()) {
              logRuleDetails(ruleNamespace, ruleRoot, ruleSystemID, rulePublicID, ruleAttributeName,
                  ruleAttributeUri, extensionID);
            }              
            // See if the rule is applicable
            if (!matchesNamespace(namespaceURI, ruleNamespace)) {
              continue;
            }
            if (!matchesRootElement(localName, ruleRoot)) {
              continue;
            }
            if (!SystemIdMatcher.matchesSystemId(systemID, ruleSystemID)) {
              continue;
            }
            if (!matchesPublicId(publicID, rulePublicID)) {
              continue;
            }
            // Every pattern check must pass before the custom matcher runs, so an extension class
            // is loaded and the input stream is read only for rules that already match on names
            // and IDs.
            if (!matchAttributes(rootATTR, ruleAttributeName, ruleAttributeUri, ruleAttrValue)) {
              continue;
            }
    
            // Check if the Java rule class is defined.
            if (!runCustomRuleMatcher(namespaceURI, localName, systemID, publicID, rootATTRName, rootATTR,
                customParams, extensionID, classpath, filterUtilLocal)) {
              continue;
            }
            // We have a winner.
            result = docType;
            // The labeled break leaves both the rule loop and the type loop, so no later type can
            // override the first match.
            break ForEachType;
          }
        }
      }
    }
    if (logger.isDebugEnabled()) {
      String msg = "Framework match: " + ((result != null) ? result.getName() : null);
      logger.debug(msg);
    }
    return result;
  }

  /**
   * Gets the custom parameters from the URL. The provided custom parameters override
   * the ones extracted from the URL.
   * 
   * @param systemID   System ID.
   * @param customParams Custom parameters.
   * 
   * @return Custom parameters from URL query + custom parameters.
   */
  private Map<String, String> getQueryParameters(String systemID, Map<String, String> customParams) {
    Map<String, String> docURLCustomParams = null;
    // Query parameters are parsed only when the system ID contains '?'. A malformed URL is logged
    // and contributes no parameters.
    boolean useQueryString = systemID != null && systemID.contains("?");
    if (useQueryString) {
      try {
        docURLCustomParams = new URLInfo(new URL(systemID), "").getCustomQueryParameters();
      } catch (MalformedURLException e) {
        logger.error(String.valueOf(e), e);
      }
    }
    // Merge the parameters, custom params override the ones from query string from a URL.
    if (customParams != null && !customParams.isEmpty()) {
      if (docURLCustomParams == null) {
        // The result is null when neither source has parameters. When the URL has parameters,
        // entries from the caller replace those with the same key.
        docURLCustomParams = customParams;
      } else {
        docURLCustomParams.putAll(customParams);
      }
    }
    return docURLCustomParams;
  }
  
  /**
   * Log rule details.
   * 
   * @param ruleNamespace   Namespace.
   * @param ruleRoot        Root element.
   * @param ruleSystemID    System id.
   * @param rulePublicID    Public id.
   * @param ruleAttributeName     Root attribute name.
   * @param ruleAttributeUri     Root attribute URI.
   * @param extensionID     Extension id.
   */
  private void logRuleDetails(
      String ruleNamespace, String ruleRoot, String ruleSystemID,
      String rulePublicID, String ruleAttributeName, String ruleAttributeUri,
      String extensionID) {
    String msg = "Rule details:\n"
        + "namespace: " + ruleNamespace + "\n"
        + "root: " + ruleRoot + "\n"
        + "system ID: " + ruleSystemID + "\n"
        + "public ID: " + rulePublicID + "\n"
        + "attribute local name: " + ruleAttributeName + "\n"
        + "attribute namespace: " + ruleAttributeUri + "\n"
        + "java class: " + extensionID;
    logger.debug(msg);
  }
  
  /**
   * Log extensive details trying to find a matched type.
   * 
   * @param namespaceURI    Namespace.
   * @param localName       Root element.
   * @param systemID        System id.
   * @param publicID        Public id.
   * @param attrs           Root attributes.
   */
  private void logMatchAttempt(String namespaceURI, 
      String localName, String systemID,
      String publicID, 
      Attributes attrs) {
    String msg = "Trying to find a matching framework for:\n"
        + "namespace: " + namespaceURI + "\n"
        + "root: " + localName + "\n"
        + "system ID: " + URLUtil.filterPasswords(systemID) + "\n"
        + "public ID: " + publicID;
    logger.debug(msg);
    logger.debug("Root attributes:");
    if (attrs != null) {
      for (int i = 0, n = attrs.getLength(); i < n; i++) {
        String name = attrs.getQName(i);
        String value = attrs.getValue(i);
        String uri = attrs.getURI(i);
        logger.debug("name: " + name + "\n" + "value: " + value + "\n" + "uri: "+ uri);
      }
    }
  }
  
  /**
   * Check that document root attributes match the provided attribute name, ns and value.
   * 
   * @param rootAttrs Root attributes.
   * @param ruleAttrName Rule attribute name.
   * @param ruleAttrNs Rule attribute namespace.
   * @param ruleAttrVal Rule attribute value.
   * 
   * @return if the attributes from document matches the described rule.
   */
  private boolean matchAttributes(Attributes rootAttrs, String ruleAttrName, String ruleAttrNs, String ruleAttrVal) {
    // A blank rule attribute name is treated the same as "*".
    if (ruleAttrName == null || ruleAttrName.trim().length() == 0) {
      ruleAttrName = "*";
    }
    // The match-all shortcut applies only when name, namespace and value are all "*". Otherwise at
    // least one root attribute must satisfy all three patterns together, and null attributes then
    // fail. For example, the rule ("*", "*", "topic") matches any root attribute whose value is
    // "topic".
    boolean matches = "*".equals(ruleAttrName) && "*".equals(ruleAttrNs) && "*".equals(ruleAttrVal);
    if (matches == false && rootAttrs != null) {
      int length = rootAttrs.getLength();
      for (int i = 0; i < length; i++) {
        // Matching uses the local name, so a prefixed attribute matches its unprefixed rule name
        // only together with the namespace check.
        String attName = rootAttrs.getLocalName(i);
        String attValue = rootAttrs.getValue(i);
        String attUri = rootAttrs.getURI(i);
        
        matches =
            matchesPattern(attName, ruleAttrName) &&
            matchesNamespace(attUri, ruleAttrNs) &&
            matchesPattern(attValue, ruleAttrVal);
        
        if (matches) {
          break;
        }
      }
    }
    return matches;
  }
  
  /** 
   * The pattern can contain * or ? wild characters and matchCase is false. 
   * 
   * @param testedValue The string to be tested
   * @param pattern The pattern
   * 
   * @return <code>true</code> if the testedValue object matches the pattern
   */
  static boolean matchesPattern(String testedValue, String pattern) {
    // The pattern "*" matches anything, including null. A null value is treated as empty, and a
    // null or empty pattern matches only an empty value.
    boolean matches = "*".equals(pattern);
    if (matches == false) {
      if (testedValue == null) {
        testedValue = "";
      }
      if (pattern == null || pattern.length() == 0) {
        matches = testedValue.length() == 0;
      } else {
        StringMatcher match = new StringMatcher(pattern, false, false, false);
        matches = match.matches(testedValue);
      }
    }
    return matches;
  }

  /**
   * If the extension id is not null the apply the DocumentTypeCustomMatcher.
   * 
   * @param namespaceURI          The namespace URI of the document to be checked.
   * @param localName             The local name of the document (the name of the root tag).
   * @param systemID              The system ID of the document (specified in the prolog).
   * @param publicID              The public ID of the document (specified in the prolog).
   * @param rootATTRName          The root tag attribute matching.
   * @param rootATTR              The root tag attribute value matching.
   * @param customParams       The custom parameters from the URL. Read only.
   * @param extensionID           The extension identifier 
   * @param classpath             The classpath of the extension identifier
   * @param inputReader           Access to URL data stream.
   * 
   * @return <code>true</code> if the call description matches the described file.
   */
  private static boolean runCustomRuleMatcher(
      String namespaceURI,
      String localName,
      String systemID,
      String publicID,
      String rootATTRName,
      Attributes rootATTR, 
      Map<String, String> customParams, 
      String extensionID,
      ClasspathPO classpath,
      NonCloseableReader inputReader) {

    // A rule with no Java class (null or empty) passes this step.
    boolean matches = true;
    if (extensionID != null && extensionID.length() > 0) {
      try {
        Extension extension = ExtensionManager.loadExtension(extensionID, classpath);
        if (extension instanceof DocumentTypeCustomRuleMatcher) {
          if (extension instanceof DocumentTypeAdvancedCustomRuleMatcher) {
            try {
              matches = ((DocumentTypeAdvancedCustomRuleMatcher) extension).matches(
                  systemID, namespaceURI, localName, publicID, 
                  rootATTRName, rootATTR, customParams, inputReader);
            } finally {
              // The reader is rewound in a finally block, so the next rule's matcher starts
              // reading from the beginning even if this matcher threw.
              if (inputReader != null) {
                inputReader.rewind();
              }
            }
          } else {
            matches = ((DocumentTypeCustomRuleMatcher) extension).matches(systemID, namespaceURI, localName, publicID, rootATTR);
          }
        } else {
          // An extension that loads but is not a rule matcher makes the rule fail rather than
          // pass.
          matches = false;
          logger.warn("Could not find class " + extensionID + " in classpath");
        }
      } catch (ExtensionException e) {
        // A failure to load the extension fails only this rule and is logged. It is not rethrown,
        // and matching continues with the next rule.
        matches = false;
        logger.warn(e.getMessage());
      }
    }
    return matches;
  }

  /**
   * Check the public ID.
   *
   * @param value
   * @param pattern
   * @return <code>true</code> if the call description matches the described file.
   */
  static boolean matchesPublicId(String value, String pattern) {
    boolean matches = "*".equals(pattern);
    if (matches == false) {
      if (value == null) {
        value = "";
      }
      // Same null and empty rules as matchesPattern. Only the matcher configuration differs.
      if (pattern == null || pattern.length() == 0) {
        matches = value.length() == 0;
      } else {
        StringMatcher match = new StringMatcher(pattern, false, true, false);
        matches = match.matches(value);
      }
    }
    return matches;
  }

  /**
   * Check the namespace using a pattern.
   *
   * @param namespaceURI
   * @param pattern
   * @return <code>true</code> if the call description matches the described file.
   */
  static boolean matchesNamespace(String namespaceURI, String pattern) {
    boolean matches = "*".equals(pattern);
    if (matches == false) {
      if (namespaceURI == null) {
        namespaceURI = "";
      }
      if (pattern == null || pattern.length() == 0) {
        matches = namespaceURI.length() == 0;
      } else {
        // First try pattern matching and in case of no match make a
        // comparison with the equals method.
        // The next lines should be deleted if we want to remove support for namespaces written like 
        // that (eg. DITA namespace: urn:oasis:names:tc:dita:xsd:topic.xsd:1.1) 
        StringMatcher match = new StringMatcher(pattern, false, false, false);
        // A namespace that fails as a pattern can still match by plain equality, so a literal URI
        // always matches itself.
        matches = match.matches(namespaceURI);
        if (!matches) {
          matches = pattern.equals(namespaceURI);
        }
      }
    }
    return matches;
  }

  /**
   * Check the root element using a pattern..
   *
   * @param localName
   * @param pattern
   * @return <code>true</code> if the call description matches the described file.
   */
  static boolean matchesRootElement(String localName, String pattern) {
    boolean matches = "*".equals(pattern);
    if (matches == false) {
      // Unlike the other checks, a null or empty pattern has no special case and is passed to the
      // matcher as an empty pattern.
      if (pattern == null) {
        pattern = "";
      }
      if (localName == null) {
        localName = "";
      }
      StringMatcher match = new StringMatcher(pattern, false, false, false);
      matches = match.matches(localName);
    }
    return matches;
  }

  /**
   * Adds a document type. If a document type whose ID is
   * like <code>documentType</code> already exists in the list, that object is replaced, otherwise the
   * <code>documentType</code> is added (append) to the list.
   *
   * @param documentType the document type to be added.
   */
  public void addDocumentType(DocumentTypePO documentType) {
    boolean added = false;
    for (int i = 0; i < this.documentTypes.size(); i++) {
      // An existing ID is replaced at the same position, and the list is not resorted.
      if (this.documentTypes.get(i).getId().equals(documentType.getId())) {
        this.documentTypes.set(i, documentType);
        added = true;
        break;
      }
    }
    if (!added) {
      this.documentTypes.add(documentType);
    }
    
    clearCache();
  }
  
  /**
   * This is used to add new namespace mapping.
   *
   * @param namespaceURI the document namespace URI.
   * @param localName the local name of the document root tag.
   * @param systemID the system id of a document public id declaration.
   * @param publicID the public id of a document public id declaration.
   */
  public void updateDocumentTypeMapping(String namespaceURI, String localName, String systemID, String publicID) {
    // The type is looked up under the key built from the public ID and no URL, which is the same
    // key addDocumentTypeMapping uses.
    DocumentTypePO documentType = getDocumentTypeDescriptorUntouched(DocumentTypeLocationKey.keyFor(publicID, (URL)null));
    DocumentTypeRulePO[] docRules = documentType.getDoctypeRules(); 
    if (docRules == null) {
      docRules = new DocumentTypeRulePO[0];
    }
    
    List<DocumentTypeRulePO> newDocRules = new ArrayList<DocumentTypeRulePO>(docRules.length + 1);
    // The new rule is placed first, so it is tried before the existing rules of this type. It
    // matches any attribute and uses no Java class.
    newDocRules.add(new DocumentTypeRulePO(namespaceURI, localName, systemID, "*", "*", "*", "*", null));
    for (int i = 0; i < docRules.length; i++) {
      // An existing rule with the same file name, namespace and root is dropped, so repeated calls
      // do not pile up duplicates.
      if (systemID.equals(docRules[i].getFileName()) 
            && namespaceURI.equals(docRules[i].getNamespace())
            && localName.equals(docRules[i].getRootElem())) {
        //This rule is not to be added again, it is already mapped.
        continue;
      }
      newDocRules.add(docRules[i]);
    }
    documentType.setDoctypeRules(newDocRules.toArray(new DocumentTypeRulePO[0]));
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("Document types: " + documentTypes).append("\n");
    return sb.toString();
  }

  /**
   * Reset all document types including the default.
   */
  public void resetToExternals() {
    DocumentTypePO[] results = getDocumentTypesForRestoreDefaults();
    setDocumentTypeDescriptors(results);
  }

  /**
   * Get the external frameworks.
   * 
   * @return The external frameworks.
   */
  public static DocumentTypePO[] getDocumentTypesForRestoreDefaults() {
    OptionsMap defaults = Options.getInstance().getDefaults();
    DocumentTypeEntryPO[] defaultOrder = null;
    if (defaults != null) {
      defaultOrder = (DocumentTypeEntryPO[]) defaults.getObjectArrayProperty("document.types.order", DocumentTypeEntryPO.class);
    }

    // The types come from the current options. The defaults only supply enabled flags through the
    // default order.
    DocumentTypePO[] sortedTypes = loadSortedTypes(Options.getInstance());
    List<DocumentTypePO> customFWs = new ArrayList<DocumentTypePO>();
    
    // Add usual document types to the list.
    for (int i = 0; i < sortedTypes.length; i++) {
      DocumentTypePO docType = sortedTypes[i];
      URL storeLocation = docType.getStoreLocation();
      // Only types with a store location are kept. All of them are re-enabled before the default
      // order is applied.
      if (storeLocation != null) {
        sortedTypes[i].setEnabled(true);
        customFWs.add(docType);
        // Check for augmentations.
        ExternalActionFiles.attachExternalActions(docType);
      }
    }

    // Sort order according to default order.
    if (defaultOrder != null) {
      for (int i = 0; i < customFWs.size(); i++) {
        String id = customFWs.get(i).getId();
        // Find entry.
        for (int j = 0; j < defaultOrder.length; j++) {
          if (id.equals(defaultOrder[j].getDocumentTypeID())) {
            // Types without an entry in the default order stay enabled.
            customFWs.get(i).setEnabled(defaultOrder[j].isEnabled());
            break;
          }
        }
      }
    }

    return customFWs.toArray(new DocumentTypePO[0]);
  }

  /**
   * Returns the document type descriptors with their extension patches applied.
   * 
   * @return The document type descriptors.
   */
  public synchronized DocumentTypePO[] getDocumentTypeDescriptors() {
    // The cache holds one expanded descriptor per stored type, in stored order, and each patch is
    // resolved against the whole stored list. It stays valid until clearCache() runs, so every
    // change to documentTypes must be followed by clearCache().
    if (cachedDescriptors == null) {
      cachedDescriptors = new DocumentTypePO[this.documentTypes.size()];
      for (int i = 0; i < cachedDescriptors.length; i++) {
        DocumentTypePO basePo = this.documentTypes.get(i);
        cachedDescriptors[i] = ExtensionResolver.expandPatch(basePo, this.documentTypes);
      }
    }
    // Remote document types are fetched on every call and never cached. When present, they are
    // placed before the cached ones in a new array, so findMatchingType tries them first.
    List<? extends DocumentTypePO> documentTypes = RemoteFrameworksDocumentTypes.getDocumentTypes();
    if (documentTypes != null) {
      // Remote document types are placed first.
      List<DocumentTypePO> asList = new ArrayList<DocumentTypePO>(Arrays.asList(cachedDescriptors));
      asList.addAll(0, documentTypes);
      return asList.toArray(new DocumentTypePO[0]);
    }
    // Without remote types, the cached array itself is returned and is shared by all callers.
    return cachedDescriptors;
  }

  private synchronized void clearCache() {
    // This also invalidates the shared DocumentTypeCache, so both caches are dropped together.
    cachedDescriptors = null;
    DocumentTypeCache.get().invalidate();
  }

  /**
   * Returns a <b>cloned</b> list of this manager's document types so that whomever acquires this list can safely
   * update it without affecting this manager instance.
   *
   * @return a copy of the document types list managed by this instance
   */
  public DocumentTypePO[] getClonedDocumentTypeDescriptors() {
    DocumentTypePO[] result = new DocumentTypePO[this.documentTypes.size()];
    for (int i = 0; i < result.length; i++) {
      // Only stored descriptors are cloned. Patches are not expanded and remote types are not
      // included.
      result[i] = (DocumentTypePO) (this.documentTypes.get(i)).clone();
    }
    return result;
  }

  /**
   * Returns the list of all valid enabled document types.
   *
   * @return the list of all valid/enabled document types
   */
  public DocumentTypePO[] getDocumentEnabledTypeDescriptors() {
    List<DocumentTypePO> result = new ArrayList<DocumentTypePO>();
    DocumentTypePO[] allDocTypes = getDocumentTypeDescriptors();
    for (int i = 0; i < allDocTypes.length; i++) {
      DocumentTypePO dt = allDocTypes[i];
      boolean enabled = dt.isEnabled();
      // Usability is judged against all descriptors, including disabled ones.
      boolean usable = DocumentTypeUtil.isUsable(dt, Arrays.asList(allDocTypes));
      if (!usable) {
        enabled = false;
      }
      if (enabled) {
        result.add(dt);
      }
    }
    return result.toArray(new DocumentTypePO[0]);
  }

  /**
   * Sets the document types.
   *
   * @param docTypes the document types to be set.
   */
  public void setDocumentTypeDescriptors(DocumentTypePO[] docTypes) {
    // The array is copied into a new list, so later changes to the caller's array do not affect
    // this repository.
    this.documentTypes = new ArrayList<DocumentTypePO>();
    this.documentTypes.addAll(Arrays.asList(docTypes));
    
    clearCache();
  }

  /**
   * This is used to add new document mapping on the fly. If a document type whose ID is like
   * <code>documentType</code> already exists in the list, this method updates the schema for that
   * document type, otherwise a new document type is added (append) to the list.
   *
   * @param docTypeLocation the document type location.
   * @param catalogFile the location used for the schema.
   * @param schemaType the schema type.
   * @param schemaPublicID the public ID of the schema.
   */
  public void addDocumentTypeMapping(URL docTypeLocation, URL catalogFile, String schemaType, String schemaPublicID) {

    // This works on the singleton rather than this instance, then adds the rule and persists the
    // result through store().
    DocumentTypePO docType =
      DocumentTypeRepository.getInstance().getDocumentTypeDescriptorUntouched(DocumentTypeLocationKey.keyFor(schemaPublicID, (URL)null));
    // catalogFile must not be null, because its string form is taken here.
    DocTypeSchemaPO schema = new DocTypeSchemaPO(catalogFile.toString(), getSchemaTypeCode(schemaType));
    if (docType != null) {
      docType.setSchema(schema);
      clearCache();
    } else {
      DocumentTypePO dtPO = new DocumentTypePO(schemaPublicID, "Command line generated document type", schema, null, null, null, null, null , null, null);
      DocumentTypeRepository.getInstance().addDocumentType(dtPO);
    }
    DocumentTypeRepository.getInstance().updateDocumentTypeMapping("*", "*", docTypeLocation.toString(), schemaPublicID);
    DocumentTypeRepository.getInstance().store(Options.getInstance());
  }
  
  /**
   * Get the schema type code.
   * 
   * @param schemaType Schema type as string.
   * 
   * @return The code.
   */
  private int getSchemaTypeCode(String schemaType) {
    // Any unrecognized schema type yields 0.
    int schemaTypeCode = 0;
    if ("XML_SCHEMA".equals(schemaType)) {
      schemaTypeCode = 2;
    } else if ("DTD_SCHEMA".equals(schemaType)){
      schemaTypeCode = 1;
    } else if ("RNG_SCHEMA".equals(schemaType)){
      schemaTypeCode = 4;
    } else if ("RNC_SCHEMA".equals(schemaType)){
      schemaTypeCode = 3;
    }
    return schemaTypeCode;
  }

  /**
   * Insert the given document type in the provided list and resort the list.
   * 
   * <b>The list must be resizable, it's the caller's responsibility to ensure that.</b>
   * 
   * @param toInsert The document type to be inserted.
   * @param types The document types list.
   *
   * @return The index of the inserted descriptor in the list.
   */
  public static int insertWithPrioritySort(List<DocumentTypePO> types, DocumentTypePO toInsert) {    
    types.add(toInsert);
    // The whole list is resorted. The returned index is the position after sorting, found with
    // equals().
    Collections.sort(types, priorityComparator);
    return types.indexOf(toInsert);
  }

  /**
   * Check if paths should be relative to the document type folder base folder.
   *  
   * @param docTypePOId Document type PO identifier.
   * @param scenarioName The name of the scenario.
   *
   * @return <code>true</code> if should make them relative to the document type folder.
   */
  public boolean shouldMakePathsRelativeToFramework(String docTypePOId, String scenarioName) {
    boolean result = false;
    if (docTypePOId != null) {
      DocumentTypePO docTypePO = getDocumentTypeDescriptor(docTypePOId);
      if (docTypePO != null) {
        // A descriptor with its own store location always answers true. Otherwise the answer comes
        // from the base descriptor it patches, but only when the scenario is defined on the
        // patching type.
        if (docTypePO.getStoreLocation() != null) {
          result = true;
        } else {
          DocumentTypePO original = findByDoctypeID(docTypePOId);
          if (original != null) {
            PersistentObjectPOPatch patch = original.getExtensionPatch();
            if (patch != null) {
              Scenario[] scenarios = original.getScenarios();
              if (scenarios != null) {
                for (int i = 0; i < scenarios.length; i++) {
                  if (Equaler.verifyEquals(scenarioName, scenarios[i].getName())) {
                    String key = patch.getPatchedOriginalDocumentTypePOKey();
                    // Search the original patched descriptor and get its store location
                    for (int j = 0; j < documentTypes.size(); j++) {
                      DocumentTypePO dt = documentTypes.get(j);
                      // The base is the stored descriptor with no patch of its own whose extension
                      // ID equals the patch key. Its store location decides the result.
                      if (dt.getExtensionPatch() == null && key.equals(dt.getExtensionID())) {
                        result = dt.getStoreLocation() != null;
                        break;
                      }
                    }
                    // Only the first scenario with the given name is considered.
                    break;
                  }
                }
              }
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * Get a document type by it's doctype ID.
   *
   * @param doctypeID The doctype ID.
   *
   * @return The document type or <code>null</code>.
   */
  private DocumentTypePO findByDoctypeID(String doctypeID) {
    DocumentTypePO result = null;
    for (int j = 0; j < documentTypes.size(); j++) {
      DocumentTypePO dt = documentTypes.get(j);
      // This compares against the doctype ID value, not against getId().
      if (doctypeID.equals(dt.getDoctypeID().getValue())) {
        result = dt;
        break;
      }
    }
    return result;
  }

  /**
   * Compute the base store location of an augmented framework
   *
   * @param docTypePO The augmented framework descriptor
   *
   * @return The base store location or <code>null</code>
   */
  public URL computeBaseStoreLocation(DocumentTypePO docTypePO) {
    URL bsl = null;
    Optional<DocumentTypePO> baseDocumentTypePO = getBaseDocumentTypePO(docTypePO);
    if (baseDocumentTypePO.isPresent()) {
      bsl = baseDocumentTypePO.get().getStoreLocation();
    }
    return bsl;
  }

  /**
   * Computes the base document type of an augmented framework
   *
   * @param docTypePO The augmented framework descriptor
   *
   * @return The base document type, empty if not found
   */
  public Optional<DocumentTypePO> getBaseDocumentTypePO(DocumentTypePO docTypePO) {
    DocumentTypePO base = null;
    // The patch is read from the stored instance. The base is then searched among the expanded
    // descriptors, which include remote types, and the first extension ID equal to the key is
    // used.
    DocumentTypePO untouched = getDocumentTypeDescriptorUntouched(docTypePO.getId());
    PersistentObjectPOPatch patch = untouched != null ? untouched.getExtensionPatch() : null;
    if (logger.isDebugEnabled()) {
      logger.debug("Untouched " + untouched);
      logger.debug("Extension patch " + patch);
    }
    if (patch != null) {
      String key = patch.getPatchedOriginalDocumentTypePOKey();
      // Search the original patched descriptor
      DocumentTypePO[] descriptors = getDocumentTypeDescriptors();
      for (int j = 0; j < descriptors.length; j++) {
        DocumentTypePO toCompare = descriptors[j];
        if (key.equals(toCompare.getExtensionID())) {
          base = toCompare;
          break;
        }
      }
    }
    return Optional.ofNullable(base);
  }

  @Override
  public String[] getFilePatterns() {
    List<String> filePatterns = new ArrayList<>();
    DocumentTypePO[] docTypes = getDocumentEnabledTypeDescriptors();
    if (docTypes != null) {
      for (int i = 0; i < docTypes.length; i++) {
        DocumentTypeRulePO[] docTypeRules = docTypes[i].getDoctypeRules();
        if (docTypeRules != null) {
          for (int j = 0; j < docTypeRules.length; j++) {
            String fileName = docTypeRules[j].getFileName();
            // Null, empty and "*" file names are skipped. Duplicates across rules are kept.
            if (fileName != null && !fileName.isEmpty() && !"*".equals(fileName)) {
              filePatterns.add(fileName);
            }
          }
        }
      }
    }
    // Convert the list back to array
    return filePatterns.toArray(new String[0]);
  }

  /**
   * Check if we should skip DITA 2.x or DITA 1.3 rules based on DITA 2.x support.
   * 
   * @param type The DITA 2.x or DIT1.3 framework.
   * @param visitedDITARules Rules that were already visited.
   * 
   * @return Skip DITA Rules.
   */
  public static boolean shouldSkipAddingTemplatesFromDocumentType(DocumentTypePO type, Set<DocumentTypeRulePO> visitedDITARules) {
    // A type with no rules is never skipped. With rules, it is skipped if any rule belongs to the
    // DITA generation that the current option turns off, or if every rule before that point was
    // already in visitedDITARules.
    boolean skip = false;
    DocumentTypeRulePO[] docRules = type.getDoctypeRules();
    if (docRules != null && docRules.length > 0) {
      skip = true;
      for (int k = 0; k < docRules.length; k++) {
        // The option is read again for each rule. For example, with 2.x support off, a rule using
        // the 2.x topic matcher makes the type skipped.
        if (!Options.getInstance().getBooleanProperty("enable.dita.2.x.support")
            && (ditaMap2xRuleMatcherClass.equals(docRules[k].getJavaRuleClass())
                || ditaTopic2xRuleMatcherClass.equals(docRules[k].getJavaRuleClass()))) {
          skip =  true;
          break;
        }
        if (Options.getInstance().getBooleanProperty("enable.dita.2.x.support")
            && (ditaMapRuleMatcherClass.equals(docRules[k].getJavaRuleClass())
                || ditaTopicRuleMatcherClass.equals(docRules[k].getJavaRuleClass()))) {
          skip = true;
          break;
        }
        // The caller's set is changed here. Rules seen before an early break stay recorded, and
        // they count as visited for later types.
        if (!visitedDITARules.contains(docRules[k])) { // This means that we encountered a new rule
          skip = false;
          visitedDITARules.add(docRules[k]);
        }
      }
    }
    return skip;
  }

  /**
   * Reload external actions attached to a document type.
   *
   * @param docTypeID ID of the document type.
   */
  public void reloadExternalActions(String docTypeID) {
    // The ID is looked up among the stored instances, and the expanded descriptors are rebuilt
    // afterwards.
    ExternalActionFiles.attachExternalActions(getDocumentTypeDescriptorUntouched(docTypeID));
    clearCache();
  }
  }
