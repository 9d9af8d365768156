/*
 * Holds the list of document types loaded from remote frameworks for one editor. The list is kept
 * as given, not copied, and a null list is replaced by an empty one, so readers never get null.
 */
package ro.dalvetec.exml.editor.xmleditor;

import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.exml.editor.persistance.RemoteDocumentTypePO;

/**
 * The document types an editor can use beside the ones of the application: the frameworks loaded
 * from a remote location for the document.
 */
public class DocumentTypeSupport {

  private List<RemoteDocumentTypePO> remoteDocumentTypes = new ArrayList<>();

  /**
   * @return The document types of the remote frameworks, empty if none were loaded.
   */
  public List<RemoteDocumentTypePO> getRemoteDocumentTypes() {
    // Returns the held list itself, so changes made through it change this object's list.
    return remoteDocumentTypes;
  }

  /**
   * @param remoteDocumentTypes The document types of the remote frameworks.
   */
  public void setRemoteDocumentTypes(List<RemoteDocumentTypePO> remoteDocumentTypes) {
    // A null argument becomes a new empty list, which keeps the getter's result non-null.
    this.remoteDocumentTypes = remoteDocumentTypes != null ? remoteDocumentTypes : new ArrayList<>();
  }
}
