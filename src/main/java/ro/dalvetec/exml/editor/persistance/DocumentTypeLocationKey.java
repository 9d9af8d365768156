package ro.dalvetec.exml.editor.persistance;

import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.options.frameworks.DescriptorUrls;
import ro.dalvetec.util.editorvars.EditorVariables;

/** 
 * Key identifying a document type by its store location and name.
 */
public class DocumentTypeLocationKey implements Serializable{

  /**
   * Logger
   */
  private static final Logger LOG = LoggerFactory.getLogger(DocumentTypeLocationKey.class.getName());

  /**
   * Location key.
   */
  public static final String LOCATION_INTERNAL = "internal";

  /**
   * Type constant -- location not specified.
   */
  public static final String TYPE_NO_LOCATION = "2";

  /**
   * Type constant -- external file.
   */
  public static final String TYPE_EXTERNAL_FILE = "3";

  /**
   * Type constant -- user framework.
   */
  public static final String TYPE_USER_FRAMEWORK = "4";

  /**
   * Type key for internal framework.
   */
  public static final String TYPE_FRAMEWORK = "6";

  /**
   * Type constant -- remote.
   */
  public static final String TYPE_REMOTE = "7";
  
  /**
   * Document type
   */
  private final DocumentTypePO documentType;

  /**
   * Construct a document type location key for the specified document type.
   * @param documentType The document type.
   */
  public DocumentTypeLocationKey(DocumentTypePO documentType) {
    this.documentType = documentType;
  }
  
  /**
   * Get the locations key.
   * @return the key.
   */
  public String getLocationKey() {
    return buildLocationKey(documentType);
  }

  /**
   * Get the document type name.
   * @return The name.
   */
  public String getDocumentTypeName() {
    String name = null;
    if (documentType != null) {
      name = documentType.getName();
    }
    return name;
  }
  
  /**
   * Builds "type/location[/name]". For example, no store location and name "Sample" gives
   * "2/internal/Sample".
   */
  public static String buildLocationKey(DocumentTypePO documentType) {
    StringBuilder result = new StringBuilder();
    String type = TYPE_NO_LOCATION;
    String location = LOCATION_INTERNAL;
    URL documentTypeLocation = documentType.getStoreLocation();
    if(documentTypeLocation != null) {
      if (documentType instanceof RemoteDocumentTypePO){
        // Remote document type location.
        type = TYPE_REMOTE;
        // A remote type loaded from a local drive keeps the location "internal".
        if (!URLUtil.isFromLocalDrive(documentTypeLocation)) {
          location = URLUtil.encodeURIComponent(URLUtil.getDescription(documentTypeLocation));
          // append the file name:
          location += "/" + URLUtil.extractFileName(documentTypeLocation);
        }
      } else {
        // The type is remote by default and is overwritten below. It stays remote only if reading
        // the frameworks directory throws.
        type = TYPE_REMOTE;
        StringBuilder b = new StringBuilder();
        b.append(documentTypeLocation.toExternalForm().hashCode()).append("/").append(URLUtil.extractFileName(documentTypeLocation));
        
        b.delete(0, b.length());
        File file = DescriptorUrls.getCanonicalFile(documentTypeLocation);
        // Only the parent folder name and file name are used. For example, /x/myfw/my.framework
        // gives "myfw/my.framework". Files with the same two names in different roots share a
        // location and differ only by type and name.
        b.append(file.getParentFile().getName()).append("/").append(file.getName());
        location = b.toString();
  
        File baseUserFrameworksDir = EditorVariables.getBaseUserFrameworksDir();
        
        // The user frameworks directory is checked before the internal frameworks directory.
        if(baseUserFrameworksDir != null && URLUtil.getCanonicalFile(file).getAbsolutePath().startsWith(URLUtil.getCanonicalFile(baseUserFrameworksDir).getAbsolutePath())) {
          type = TYPE_USER_FRAMEWORK;
        } else {
          try {
            File frameworksDir = EditorVariables.getFrameworksDir();
            // A null frameworks directory classifies the file as external.
            if(frameworksDir != null && URLUtil.getCanonicalFile(file).getAbsolutePath().startsWith(frameworksDir.getAbsolutePath())) {
              type = TYPE_FRAMEWORK;
            } else {
              type = TYPE_EXTERNAL_FILE;
            }
          } catch (MalformedURLException e) {
            LOG.debug(e, e);
          }
        }
      }
    }
    result
    .append(type)
    .append("/")
    .append(location);
    
    // A null name is left out together with its separator.
    if (documentType.getName() != null) {
      result.append("/").append(documentType.getName());
    }
    return result.toString();
  }
  
  /**
   * @param type The document type name.
   * @param navigationFileUrl The document type location.
   * @return The location key.
   */
  public static String keyFor(String type, URL navigationFileUrl) {
    // A plain DocumentTypePO never takes the remote branch. A null URL gives "2/internal/<name>".
    DocumentTypePO po = new DocumentTypePO();
    po.setName(type);
    po.setStoreLocation(navigationFileUrl);
    return buildLocationKey(po);  
  }
  
  /**
   * @param type The document type name.
   * @param file The document type file.
   * @return The location key.
   */
  public static String keyForFile(String type, File file) {
    URL navigationFileUrl = null;
    if (file != null) {
      try {
        navigationFileUrl = URLUtil.correct(file);
      } catch (MalformedURLException e) {
        // A URL that cannot be built is logged and the file is then treated as having no location.
        LOG.debug(e, e);
      }
    }
    return keyFor(type, navigationFileUrl);
  }
  
  /*
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    boolean result = false;
    if(obj instanceof DocumentTypeLocationKey) {
      // Equality and hash are recomputed from the document type's current name and location each
      // time. Changing either while the key is stored in a hash collection makes it unfindable.
      result = this.getLocationKey().equals(((DocumentTypeLocationKey)obj).getLocationKey());
    }
    return result;
  }
  
  /*
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    return getLocationKey().hashCode();
  }
}
