/*
 * Carries out the workspace's document operations by handing each one to a collaborator given to
 * the constructor. Opening goes to the file opener, saving to the document saver, closing to the
 * document closer, and project refresh to the resource-saved listener, while deletion goes
 * straight to WorkspaceResourceUtil. Any collaborator may be null, and then its operation does
 * nothing and reports false where it returns a result.
 */
package ro.dalvetec.exml.workspace.impl;

import java.io.IOException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.editor.ResourceSavedListener;
import ro.dalvetec.exml.editor.documents.DocumentCloser;
import ro.dalvetec.exml.editor.documents.DocumentSaver;
import ro.dalvetec.exml.editor.documents.FileOpener;
import ro.dalvetec.exml.workspace.api.Workspace;
import ro.dalvetec.util.WorkspaceResourceUtil;

/**
 * Implementation of the workspace access.
 */
public abstract class AbstractWorkspace extends WorkspaceBase implements Workspace {
  
  /**
   * Logger for logging.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(AbstractWorkspace.class.getName());
  
  /**
   * File opener.
   */
  protected final FileOpener fileOpener;
  
  /**
   * Document saver.
   */
  private final DocumentSaver documentSaver;
  
  /**
   * Document closer.
   */
  private final DocumentCloser documentCloser;
  
  /**
   * A resource listener.
   */
  private final ResourceSavedListener resourceListener;
  
  /**
   * Constructor.
   * 
   * @param fileOpener File opener.
   * @param documentSaver Document saver.
   * @param documentCloser Document closer.
   * @param resourceListener A resource listener.
   */
  public AbstractWorkspace(
      FileOpener fileOpener, 
      DocumentSaver documentSaver,
      DocumentCloser documentCloser,
      ResourceSavedListener resourceListener) {
    this.fileOpener = fileOpener;
    this.documentSaver = documentSaver;
    this.documentCloser = documentCloser;
    this.resourceListener = resourceListener;
  }

  @Override
  public boolean open(URL url) {
    // The cast selects the overload whose second argument is a framework, so this opens with no
    // framework and then reaches the three-argument form with a null view mode.
    return open(url, (String)null);
  }

  @Override
  public boolean open(URL url, String framework, String viewMode) {
    boolean toReturn = false;
    if (fileOpener != null) {
      try {
        // Only whether the opener returns something matters: a null result means nothing was
        // opened, and the method reports false.
        Object open = fileOpener.open(URLUtil.correct(url), framework, viewMode);
        toReturn = open != null;
      } catch (IOException err) {
        // The IOException is not rethrown. It is logged at debug level and reported through
        // ideAccess under the message looked up for the "Errors" key, and the method returns
        // false.
        LOGGER.debug(err.getMessage(), err);
        ideAccess.addResult(messages.getString("Errors"), "Could not open the specified URL due to: " + err.getMessage());
      }
    }
    return toReturn;
  }

  @Override
  public boolean open(URL url, String framework) {
    return open(url, framework, null);
  }

  @Override
  public void saveAll() {
    if (documentSaver != null) {
      documentSaver.saveAll();
    }
  }

  @Override
  public void delete(URL url) throws IOException {
    // Opened editors are not searched for closing.
    WorkspaceResourceUtil.deleteResource(url);
  }

  @Override
  public boolean close(URL url) {
    boolean closed = false;
    if (documentCloser != null) {
      // The closer's answer is returned as it is, and with no closer the result stays false.
      closed = documentCloser.closeDocument(url);
    }
    return closed;
  }

  @Override
  public boolean closeAll() {
    boolean closedAll = false;
    if (documentCloser != null) {
      closedAll = documentCloser.closeAllDocuments();
    }
    return closedAll;
  }

  @Override
  public void refreshInProject(URL url) {
    if (resourceListener != null) {
      resourceListener.newResourceSaved(url);
    }
  }

}
