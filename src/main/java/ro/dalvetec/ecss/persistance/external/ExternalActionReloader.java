/*
 * Reloads a framework's external actions when one of its action files is saved in an editor.
 * onFileSaved asks findAffectedDocumentTypes which enabled document types own the saved file, then
 * reloadDocumentTypes has the repository reload each of them and stores the repository once. A
 * file qualifies only when it is a file URL with an xml extension, lies under a frameworks folder,
 * and sits under either the named or the plain external actions folder of a type's store location.
 */
package ro.dalvetec.ecss.persistance.external;

import java.io.File;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.editor.DocumentTypeRepository;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.util.editorvars.EditorVariables;

/**
 * Logic for reloading external actions from disk.
 *
 */
public class ExternalActionReloader {

  private static final Logger LOG = 
      LoggerFactory.getLogger(ExternalActionReloader.class.getName());
  
  /**
   * Reload actions after a file was saved. If the url is an xml file stored
   * in the external actions location of a framework, 
   * the DTs using it are reloaded, to get the up to date external actions.
   * 
   * @param url Save URL.
   */
  protected void onFileSaved(URL url) {
    // The reload and store are skipped entirely when no document type is affected.
    List<DocumentTypePO> affectedDocumentTypes = findAffectedDocumentTypes(url);
    if (!affectedDocumentTypes.isEmpty()) {
      reloadDocumentTypes(affectedDocumentTypes);
    }
  }

  /**
   * Reload the specified document types.
   * 
   * @param affectedDocumentTypes Affected document types.
   */
  protected void reloadDocumentTypes(List<DocumentTypePO> affectedDocumentTypes) {
    // Each type is reloaded by id, and the repository is stored once after the loop rather than
    // per type.
    for (DocumentTypePO dt : affectedDocumentTypes) {
      DocumentTypeRepository.getInstance().reloadExternalActions(dt.getId());
    }
    DocumentTypeRepository.getInstance().store(Options.getInstance());
  }

  /**
   * Find the document types that are affected by the save.
   * 
   * @param url Save URL.
   * @return The affected document types.
   */
  List<DocumentTypePO> findAffectedDocumentTypes(URL url) {
    List<DocumentTypePO> out = new LinkedList<>();
    // Non-file URLs never affect any document type.
    if ("file".equals(url.getProtocol())) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("Editor saved " + url);
      }
      
      if (ExternalActionFiles.isXmlFileName(URLUtil.extractFileName(url))) {
        // The canonical path is used so it can be prefix-compared with the canonical folders
        // returned by the ExternalActionFiles folder methods.
        String absolutePath = URLUtil.getCanonicalFileFromFileUrl(url).getAbsolutePath();
        
        // The frameworks check comes first so saves outside every frameworks folder skip the loop
        // over all document types.
        if (isInsideFrameworks(absolutePath)) {
          DocumentTypePO[] insertionDocumentTypes = DocumentTypeRepository.getInstance().
              getDocumentEnabledTypeDescriptors();
          for (int i = 0; i < insertionDocumentTypes.length; i++) {
            // Get the store location.
            URL storeLocation = insertionDocumentTypes[i].getStoreLocation();
            if (storeLocation != null) {
              File namedDir = ExternalActionFiles.namedExternalActionsFolder(storeLocation);
              File dir = ExternalActionFiles.externalActionsFolder(storeLocation);
              // A type is affected when the saved file's path starts with either of its two
              // external action folders.
              if ((namedDir != null && absolutePath.startsWith(namedDir.getAbsolutePath())) || (dir != null && absolutePath.startsWith(dir.getAbsolutePath()))) {
                out.add(insertionDocumentTypes[i]);
              }
            }
          }
        }
      }
    }
    return out;
  }

  /**
   * @param absolutePath Absolute file system path.
   * @return <code>true</code> if the path is inside a frameworks folder.
   */
  private static boolean isInsideFrameworks(String absolutePath) {
    // Stops at the first frameworks folder whose absolute path prefixes the given path.
    boolean isIn = false;
    File[] frameworks = EditorVariables.getAllFrameworksDirs();
    for (int i = 0; i < frameworks.length; i++) {
      if (absolutePath.startsWith(frameworks[i].getAbsolutePath())) {
        isIn = true;
        break;
      }
    }
    if (LOG.isDebugEnabled()) {
      LOG.debug("Is inside frameworks " + isIn);
    }
    return isIn;
  }
}
