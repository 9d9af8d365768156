package ro.dalvetec.exml.project;

import java.net.URL;
import java.util.List;
import java.util.Set;

import ro.dalvetec.ecss.dita.mapeditor.MapEditorView;
import ro.dalvetec.exml.editor.EditorInstance;
import ro.dalvetec.exml.editor.EditorManager;

/**
 * The controller of the standalone workspace: the editing areas, the project, the DITA Maps
 * Manager and the open documents.
 */
public interface ProjectController {

  /**
   * @return The editor manager of the area that has the focus.
   */
  EditorManager getEditorManager();

  /**
   * @return The editor manager of the main editing area.
   */
  EditorManager getMainEditorManager();

  /**
   * @return The editor manager of the independent (DITA Maps) editing area.
   */
  EditorManager getIndependentEditorManager();

  /**
   * @param url A document location.
   * @return The open editor of the document, or null.
   */
  EditorInstance getEditor(String url);

  /**
   * @return The locations of all open documents.
   */
  URL[] getAllOpenedURLs();

  /**
   * @param includeOpenedMaps <code>true</code> to add the maps open in the DITA Maps Manager.
   * @param onlyTopics <code>true</code> to leave out the maps themselves.
   * @return The locations referred from the DITA map hierarchy.
   */
  List<URL> getDitaMapHierarchyURLs(boolean includeOpenedMaps, boolean onlyTopics);

  /**
   * @param mainArea <code>true</code> to include the main editing area.
   * @param mapsArea <code>true</code> to include the DITA Maps Manager area.
   * @return The locations of the open editors of those areas.
   */
  Set<URL> getEditorUrls(boolean mainArea, boolean mapsArea);

  /**
   * @return The DITA Maps Manager view.
   */
  MapEditorView getMapEditorView();

  /**
   * @return The project manager.
   */
  InternalProjectManager getProjectManager();

  /**
   * @return The project view.
   */
  ProjectPanel getProjectPanel();

  /**
   * Turns the refresh of the project view on or off, for example while the layout changes.
   *
   * @param refreshEnabled <code>true</code> to refresh the view on changes.
   */
  void setRefreshEnabled(boolean refreshEnabled);
}
