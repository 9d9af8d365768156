package ro.dalvetec.ecss.webapp.doctype;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.extensions.api.AuthorResourceBundle;
import ro.dalvetec.ecss.extensions.api.webapp.doctype.DocumentTypeInfo;
import ro.dalvetec.ecss.extensions.CssGroupUtil;
import ro.dalvetec.ecss.persistance.CSSDescriptorPO;
import ro.dalvetec.exml.editor.DocumentTypeRepository;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.editor.persistance.ExtensionResolver;
import ro.dalvetec.exml.options.frameworks.DescriptorUrls;
import ro.dalvetec.exml.workspace.api.editor.page.author.css.CSSGroup;
import ro.dalvetec.util.editorvars.EditorVariables;

/**
 * Implementation of {@link DocumentTypeInfo}.
 */
public class DocumentTypeInfoImpl implements DocumentTypeInfo{
  /**
   * The document type.
   */
  private final DocumentTypePO documentType;
  
  private static final Logger logger = LoggerFactory.getLogger(DocumentTypeInfoImpl.class.getName());
  
  /**
   * Constructor.
   * 
   * @param documentType The document type.
   */
  public DocumentTypeInfoImpl(DocumentTypePO documentType) {
    this.documentType = documentType;
  }

  @Override
  public File getFrameworkFolder() {
    return DescriptorUrls.getCanonicalFile(getFrameworkFolderURL());
  }
  
  /**
   * @see ro.dalvetec.ecss.extensions.api.webapp.doctype.DocumentTypeInfo#getFrameworkFolderURL()
   */
  @Override
  public URL getFrameworkFolderURL() {
    // Null when there is no store location or its parent URL is malformed; the error is logged
    // only at debug level.
    URL frameworkFolderURL = null;
    URL frameworkUrl = getFrameworkFileURL();
    if (frameworkUrl != null) {
      try {
        frameworkFolderURL = URLUtil.getParentURL(frameworkUrl);
      } catch (RuntimeException e) {
        logger.debug(e, e);
      }
    }
    return frameworkFolderURL;
  }

  @Override
  public File getBaseFrameworkFolder() {
    return DescriptorUrls.getCanonicalFile(getBaseFrameworkFolderURL());
  }
  
  /**
   * @see ro.dalvetec.ecss.extensions.api.webapp.doctype.DocumentTypeInfo#getBaseFrameworkFolderURL()
   */
  @Override
  public URL getBaseFrameworkFolderURL() {
    URL baseFrameworkFolder =  null;
    // A null document type yields null, as do the other URL getters.
    if (documentType != null) {
      DocumentTypeRepository docRepository = DocumentTypeRepository.getInstance();
      
      // The folder is the parent of the base store location; a base descriptor at
      // .../base/base.framework gives .../base/.
      URL baseLocationURL = docRepository.computeBaseStoreLocation(documentType);
      
      if (baseLocationURL != null) {
        try {
          baseFrameworkFolder = URLUtil.getParentURL(baseLocationURL);
        } catch (RuntimeException e) {
          logger.debug(e, e);
        }
      }
    }
    return baseFrameworkFolder;
  }

  /**
   * @return The framework file.
   */
  @Override
  public File getFrameworkFile() {
    return DescriptorUrls.getCanonicalFile(getFrameworkFileURL());
  }
  
  @Override
  public URL getFrameworkFileURL() {
    URL frameworkFile = null;
    if (documentType != null) {
      frameworkFile = documentType.getStoreLocation();
    }
    return frameworkFile;
  }
  
  /**
   * These accessors need a non-null document type; only the URL getters allow null.
   */
  public String getId() {
    return documentType.getId();
  }

  public String getDescription() {
    return documentType.getDescription();
  }

  public String getName() {
    return documentType.getName();
  }

  public boolean isEnabled() {
    return documentType.isEnabled();
  }
  
  public List<CSSGroup> getAvailableCssGroups() {
    // Adapt the CSS descriptors as css groups.
    CSSDescriptorPO[] cssDescriptors = documentType.getAuthorExtension().getCSSDescriptors();
    
    return CssGroupUtil.toCssGroups(cssDescriptors);
  }
  
  public AuthorResourceBundle getAuthorResourceBundle() {
    return ExtensionResolver.loadProperties(documentType);
  }
  
  @Override
  public List<File> getWebResources() {
    // Entries that map to no local file are dropped, so this list can be shorter than
    // getWebResourceURLs.
    return getWebResourceURLs()
        .stream()
        .map(DescriptorUrls::getCanonicalFile)
        .filter(Objects::nonNull)
        .collect(Collectors.toList());
  }
  
  @Override
  public List<URL> getWebResourceURLs() {
    String[] webResourcesString = documentType.getWebResources();
    List<URL> webResources;
    if(webResourcesString != null){
      // toUrl gives null for a path that is neither a URL nor a file path, and such nulls stay in
      // the list.
      webResources = Arrays.stream(webResourcesString)
          .map(DocumentTypeInfoImpl::toUrl)
          .collect(Collectors.toList());
      
      final DocumentTypeRepository docTypeRepository = DocumentTypeRepository.getInstance();
      Optional<DocumentTypePO> optionalBaseDocumentTypePO = docTypeRepository.getBaseDocumentTypePO(documentType);
      if(optionalBaseDocumentTypePO.isPresent()) {
        DocumentTypePO baseDocumentTypePO = optionalBaseDocumentTypePO.get();
        // The base framework's web folder is added only when the base declares no web resources.
        // It goes at index 0, ahead of this type's own entries.
        if(baseDocumentTypePO.getWebResources() == null) {
          // The base does not have anything, so we will add the default resources folder from the base framework.
          // Make sure webResources is modifiable
          webResources = new ArrayList<URL>(webResources);
          URL parentStoreURL = getParentStoreURL(baseDocumentTypePO);
          if (parentStoreURL != null) {
            try {
              URL defaultResources = new URL(parentStoreURL, "web/");
              webResources.add(0, defaultResources);
            } catch (MalformedURLException e) {
              logger.debug(e, e);
            }
          }
        }
      }
    } else {
      // Must add the default web resources
      webResources = getDefaultWebResourceURLs();
    }
    return webResources;
  }
  
  /**
   * Converts a web resource path to an URL, after expanding editor variables.
   * 
   * @param resourcePath The resource path.
   * @return The URL or <code>null</code>.
   */
  private static URL toUrl(String resourcePath){
    // Editor variables are expanded first. The path is parsed as a URL, and only if that fails is
    // it treated as a file path.
    String expanded = EditorVariables.expandEditorVariables(resourcePath, null);
    URL url = null;
    try {
      url = new URL(URLUtil.correct(expanded, false));
    } catch (MalformedURLException e) {
      try {
        url = URLUtil.correct(new File(expanded));
      } catch (MalformedURLException e2) {
        logger.debug(e2, e2);
      }
    }
    return url;
  }
  
  /**
   * Computes the default web resource URLs for a document type. 
   * 
   * @return the default web resource URLs for a document type.
   */
  private List<URL> getDefaultWebResourceURLs() {
    List<URL> result = new ArrayList<>();
    final String defaultWebResourcesPath = "web";

    final URL baseFrameworkFolderURL = getBaseFrameworkFolderURL();
    if (baseFrameworkFolderURL != null) {
      try {
        // The trailing slash keeps this a folder URL, so later relative resolution stays inside
        // it: .../base/ plus "web/" gives .../base/web/.
        URL defaultBaseResources = new URL(baseFrameworkFolderURL, defaultWebResourcesPath + "/");
        File canonicalFile = DescriptorUrls.getCanonicalFile(defaultBaseResources);
        // When the URL maps to no local file, it is kept without an existence check.
        boolean exists = true;
        if(canonicalFile != null) {
          exists = canonicalFile.exists();
        }
        if(exists) {
          // Add base framework resources, if they exist.
          result.add(defaultBaseResources);
        }
      } catch (MalformedURLException e) {
        logger.debug(e, e);
      }
    }

    final URL frameworkFolderURL = getFrameworkFolderURL();
    // The framework's own web folder comes after the base one, is skipped when both folders are
    // the same, and is added without an existence check.
    if (frameworkFolderURL != null && !frameworkFolderURL.equals(baseFrameworkFolderURL)) {
      try {
        URL defaultWebResourcesURL = new URL(frameworkFolderURL, defaultWebResourcesPath + "/");
        result.add(defaultWebResourcesURL);
      } catch (MalformedURLException e) {
        logger.debug(e, e);
      }
    }
    return result;
  }

  /**
   * Get the parent store URL for a document type.
   * 
   * @param dt Document type.
   * @return The parent URL or <code>null</code>.
   */
  private URL getParentStoreURL(DocumentTypePO dt) {
    // A missing store location yields null.
    URL result = dt.getStoreLocation();
    if (result != null) {
      try {
        result = URLUtil.getParentURL(result);
      } catch (RuntimeException e) {
        logger.debug(e, e);
        result = null;
      }
    }
    return result;
  }
  
  public int getPriority() {
    return documentType.getPriority();
  }

  /**
   * Build the message for a missing CSS file. 
   * 
   * @param missingCss Referenced missing file
   * @param cssFile    Expanded CSS file location.
   * @return Formatted message String for the missing CSS file.
   */
  private static String buildMissingCssMessage(CSSDescriptorPO missingCss, String cssFile) {
    return "The CSS file \"" + cssFile + "\" specified in the framework as \"" + missingCss.getHref()
        + "\" is not present.";
  }
  
  /**
   * Verifies whether the CSS file exists.
   * 
   * @param missingCss            Missing CSS file. For display purposes.
   * @param resolvedReferenceHref Expanded reference
   * @return Message to display to user, or <code>null</code> if the file exists.
   */
  private static String validateCssFile(CSSDescriptorPO missingCss, String resolvedReferenceHref) {
    String message = null;
    // Opening the stream is the existence check, and the stream is closed at once; any IOException
    // counts as missing.
    resolvedReferenceHref = EditorVariables.expandEditorVariables(resolvedReferenceHref, null);
    try {
      
      // An href that does not parse as a URL is reported with the same missing-file message.
      URL url = new URL(resolvedReferenceHref);
      InputStream inStream = null;
      try{
        inStream = url.openConnection().getInputStream();
        if(inStream != null){
          inStream.close();
        }
      }catch(IOException e){
        // File cannot be opened.
        message = buildMissingCssMessage(missingCss, resolvedReferenceHref);
      }
    } catch (MalformedURLException e) {
      // Invalid location in framework. Not valid format.
      message = buildMissingCssMessage(missingCss, resolvedReferenceHref);
    }
    
    return message;
  }
  
  public List<String> validate(){
    String message;
    DocumentTypePO expandedFramework = findDocumentTypePO();
    CSSDescriptorPO[] missingCss = documentType.getAuthorExtension().getCSSDescriptors();
    // The entries are paired by index: the href shown comes from this type, and the location
    // checked comes from the patched configuration.
    CSSDescriptorPO[] expandedCss = expandedFramework.getAuthorExtension().getCSSDescriptors();
    List<String> messages = new ArrayList<String>();
    try {
      for(int i = 0; i < missingCss.length; i++){
        String resolvedReferenceHref = expandedCss[i].getHref();
        //Check to see if the files exist.
        message = validateCssFile(missingCss[i], resolvedReferenceHref);
        if(message != null){
          messages.add(message);
        }
      }
    } catch (Exception e) {
      // Any exception stops the loop; messages collected so far are kept and one summary message
      // is appended.
      logger.error(e);
      messages.add("An error occured during framework validation (the entire stacktrace can be found in logs): " + e.getMessage());
    }
    return messages;
  }
  
  /**
   * Find the patched document type configuration.
   * 
   * @return The document type configuration with all patches applied.
   */
  private DocumentTypePO findDocumentTypePO() {
    DocumentTypeRepository docTypeRepository = DocumentTypeRepository.getInstance();
    DocumentTypePO[] documentTypeDescriptors = docTypeRepository.getDocumentTypeDescriptors();
    // Patches from every registered descriptor are applied to this document type.
    return ExtensionResolver.expandPatch(documentType, Arrays.asList(documentTypeDescriptors));
  }
}
