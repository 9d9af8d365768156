package ro.dalvetec.ecss.extensions.api.webapp.access;

import java.util.List;
import java.util.Map;

import javax.servlet.Filter;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;
import ro.dalvetec.ecss.extensions.api.webapp.SessionStore;
import ro.dalvetec.exml.workspace.api.editor.page.ditamap.keys.KeyDefinitionManagerProvider;
import ro.dalvetec.exml.workspace.api.standalone.StandalonePluginWorkspace;

/**
 * The plugin workspace specific to the server. This interface provides means for managing editing
 * sessions from the server side.
 */
@API(type = APIType.NOT_EXTENDABLE, src = SourceType.PUBLIC)
public interface WebappPluginWorkspace extends StandalonePluginWorkspace {

  /**
   * The version of the Web Author REST API.
   */
  String restApiVersion = "v29.0.0";

  /**
   * The name of the Web Author data directory setting.
   */
  String OXYGEN_WEBAPP_DATA_DIR = "OXYGEN_WEBAPP_DATA_DIR";

  /**
   * Add an editing session lifecycle listener for Web Author.
   * 
   * @param listener the editingSessionLifecycleListener to add
   */
  void addEditingSessionLifecycleListener(WebappEditingSessionLifecycleListener listener);

  /**
   * Add an editing session lifecycle listener for DITA map editor.
   * 
   * @param listener the editingSessionLifecycleListener to add
   */
  void addDITAMapEditingSessionLifecycleListener(WebappEditingSessionLifecycleListener listener);

  /**
   * Remove the editing session lifecycle listener from Web Author.
   * 
   * @param listener the editingSessionLifecycleListener to remove
   */
  void removeEditingSessionLifecycleListener(WebappEditingSessionLifecycleListener listener);
  
  /**
   * Remove the editing session lifecycle listener from DITA map editor
   * 
   * @param listener the editingSessionLifecycleListener to remove
   */
  void removeDITAMapEditingSessionLifecycleListener(WebappEditingSessionLifecycleListener listener);

  /**
   * Get all editing session lifecycle listener from Web Author.
   * 
   * @return all the listeners.
   */
  List<WebappEditingSessionLifecycleListener> getAllEditingSessionLifecycleListeners();
  
  /**
   * Get all editing session lifecycle listener from DITA map editor.
   * 
   * @return all the listeners.
   */
  List<WebappEditingSessionLifecycleListener> getAllDITAMapEditingSessionLifecycleListeners();

  /**
   * @return The system wide list of servlet filters to initialize when application starts up.
   * @deprecated {@link InternalWebappPluginWorkspace#getJakartaServletFilters()}
   */
  @Deprecated
  List<Filter> getServletFilters();
  
  /**
   * Returns some statistics about the current Web Author server. E.g.: number of active sessions,
   * number of sessions in odd state, etc.
   * 
   * @return the statistics of the server mapped per statistics name.
   */
  Map<String, String> getMonitoringStats();
  
  /**
   * Set the key definition manager provider.
   * 
   * @param keyDefinitionManagerProvider The provider.
   */
  void setDITAKeyDefinitionManagerProvider(KeyDefinitionManagerProvider keyDefinitionManagerProvider);
  
  /**
   * Sets the factory that creates the context key manager used by to provide keyref resolution in content completion and
   * editor for the DITA documents.
   * 
   * @param factory The provider.
   */
  void setDITAContextKeyManagerFactory(ContextKeyManagerFactory factory);

  /**
   * @return A SessionStore that can be used to store data associated with a current editing session.
   */
  SessionStore getSessionStore();
  
}
