/*
 * Works out a URL and opens it in the main editing area. open takes either the map's own location
 * from getMapURL or the target of the single selected node from getSelectedReferenceURL. It opens
 * that URL through the editor manager when one is given, and otherwise through the plugin
 * workspace. Every failure, including a missing workspace or one that refuses, goes to one handler
 * and yields null, so callers can read null as nothing opened.
 */
package ro.dalvetec.ecss.dita.mapeditor.actions;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.dita.DitaSupport;
import ro.dalvetec.ecss.dita.HrefInfo;
import ro.dalvetec.ecss.dita.mapeditor.MapEditorView;
import ro.dalvetec.ecss.dita.mapeditor.view.MapManagerPanel;
import ro.dalvetec.ecss.dom.AuthorElementImpl;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.exml.editor.EditorBase;
import ro.dalvetec.exml.editor.EditorManager;
import ro.dalvetec.exml.editor.pagetext.newfile.TemplateFileCreator;
import ro.dalvetec.exml.workspace.api.PluginWorkspace;
import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;

/**
 * Opens the map of the DITA Maps Manager, or the resource referenced by its selected node, in the
 * main editing area.
 */
public final class MapOpener {

  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(MapOpener.class.getName());

  /**
   * The page the map opens in when its topics are shown resolved.
   */
  private static final String AUTHOR_PAGE = "Author";

  private MapOpener() {
  }

  /**
   * Opens the map, or the resource the selected node refers to.
   *
   * @param editorHandle The editor of the map, <code>null</code> to take the map from the Maps
   *          Manager.
   * @param mapManager The Maps Manager.
   * @param mapEditor The map editor view, may be <code>null</code>.
   * @param xmlEditor The editor manager of the main editing area, <code>null</code> to open
   *          through the workspace.
   * @param openInEditor <code>true</code> to open the map itself, <code>false</code> to open the
   *          resource the selected node refers to.
   * @param resolvedTopics <code>true</code> to open the map with its topics resolved (the Author
   *          page).
   * @param keepFocus <code>true</code> to give the focus back to the Maps Manager after opening.
   * @return The opened location, <code>null</code> if nothing was opened.
   */
  public static URL open(EditorBase editorHandle, MapManagerPanel mapManager,
      MapEditorView mapEditor, EditorManager xmlEditor, boolean openInEditor,
      boolean resolvedTopics, boolean keepFocus) {
    URL url = openInEditor ? getMapURL(editorHandle, mapManager) : getSelectedReferenceURL(mapManager);
    if (url != null) {
      try {
        if (xmlEditor != null) {
          // The third argument is the page name: null unless resolvedTopics asks for the Author
          // page.
          xmlEditor.open(url, null, resolvedTopics ? AUTHOR_PAGE : null);
        } else {
          PluginWorkspace workspace = PluginWorkspaceProvider.getPluginWorkspace();
          if (workspace == null || !workspace.open(url)) {
            // A missing workspace or a refused open becomes an IOException carrying the URL, so it
            // reaches the same failure handling as an editor failure.
            throw new IOException(url.toExternalForm());
          }
        }
        // Focus goes back to the Maps Manager only after a successful open, because a failure
        // jumps to the catch.
        if (keepFocus && mapManager != null) {
          mapManager.requestFocusInWindow();
        }
      } catch (IOException e) {
        logger.debug(e, e);
        TemplateFileCreator.handleOpenFailure(e, xmlEditor, mapEditor, url);
        // Cleared so that the caller is told nothing was opened.
        url = null;
      }
    }
    return url;
  }

  /**
   * @param editorHandle The editor of the map, may be <code>null</code>.
   * @param mapManager The Maps Manager, may be <code>null</code>.
   * @return The location of the map, <code>null</code> if no map is shown.
   */
  static URL getMapURL(EditorBase editorHandle, MapManagerPanel mapManager) {
    // The editor's own location takes precedence; the Maps Manager document is only a fallback.
    if (editorHandle != null && editorHandle.getEditorLocation() != null) {
      return editorHandle.getEditorLocation();
    }
    AuthorDocumentController2 controller = mapManager != null ? mapManager.getDocumentController() : null;
    AuthorDocument document = controller != null ? controller.getAuthorDocumentNode() : null;
    if (document != null && document.getSystemID() != null) {
      try {
        // The map document's system ID is parsed as a URL; a malformed one is logged at debug
        // level and null is returned.
        return new URL(document.getSystemID());
      } catch (MalformedURLException e) {
        logger.debug(e, e);
      }
    }
    return null;
  }

  /**
   * @param mapManager The Maps Manager, may be <code>null</code>.
   * @return The location the single selected node refers to, with its key scope context,
   *         <code>null</code> if none.
   */
  static URL getSelectedReferenceURL(MapManagerPanel mapManager) {
    AuthorNode[] selected = mapManager != null ? mapManager.getSelectedNodes(false) : null;
    // An empty selection or several selected nodes give null, because only a single node has a
    // single target.
    if (selected == null || selected.length != 1) {
      return null;
    }
    // The href is read from the node that MapReferenceUtil.skipMapWrapper returns, which need not
    // be the selected node.
    AuthorNode node = MapReferenceUtil.skipMapWrapper(selected[0]);
    HrefInfo info = DitaSupport.getHrefInfo(node);
    URL url = info != null ? info.getReferenceURL() : null;
    // Key scope context is attached only to AuthorElementImpl nodes. If attaching it throws
    // MalformedURLException, the plain reference URL is kept.
    if (url != null && node instanceof AuthorElementImpl) {
      try {
        url = MapReferenceUtil.attachKeyscopeContext((AuthorElementImpl) node, url);
      } catch (MalformedURLException e) {
        logger.debug(e, e);
      }
    }
    return url;
  }
}
