package ro.dalvetec.ecss.extensions.api.webapp.access;

import jakarta.servlet.Filter;

import java.util.Collection;
import java.util.List;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;
import ro.dalvetec.ecss.webapp.auth.ApplicationAuthenticationManager;
import ro.dalvetec.ecss.webapp.remoteframeworks.RemoteFrameworksLocationProvider;
import ro.dalvetec.exml.workspace.api.standalone.InternalStandalonePluginWorkspace;

/**
 * The WebappPluginWorkspace get through more parameters than the public API.
 * <p>
 * This class should be used by those part of code that can easily change,
 * as we don't guarantee compatibility between different versions of the Author SDK.  
 * </p>
 */
@API(type = APIType.INTERNAL, src = SourceType.PRIVATE)
public interface InternalWebappPluginWorkspace
extends WebappPluginWorkspace, InternalStandalonePluginWorkspace{
  
  /** 
   * Adds a {@link WebappPreloadProcessor}.
   * 
   * @param preloadProcessor the preload processor to add
   */
  public void addWebappPreloadProcessor(WebappPreloadProcessor preloadProcessor);

  /** 
   * Removes a {@link WebappPreloadProcessor}.
   * 
   * @param preloadProcessor the preload processor to remove
   */
  public void removeWebappPreloadProcessor(WebappPreloadProcessor preloadProcessor);

  /**
   * @return list of all WebappPreloadProcessor from registry
   */
  public Collection<WebappPreloadProcessor> getWebappPreloadProcessors();
  
  /**
   * Get the application authentication manager.
   * 
   * @return the application authentication manager.
   */
  public ApplicationAuthenticationManager getApplicationAuthenticationManager();
  
  /**
   * Sets a remote frameworks locations provider.
   * <p>
   * This allows to provide multiple frameworks folders in a centralized manner, without the
   * need to provide configurations files. The frameworks will be presented to the users as
   * read-only frameworks. They will also be added to the list of registered frameworks of other 
   * type of users.
   * </p>
   * 
   * @param locationProvider the location provider to set
   */
  public void setRemoteFrameworksProvider(RemoteFrameworksLocationProvider locationProvider);
  
  /**
   * Get the remote frameworks locations provider.
   * 
   * @return the remote frameworks locations provider or <code>null</code>.
   */
  public RemoteFrameworksLocationProvider getRemoteFrameworksProvider();
  
  /**
   * Get the jakarta servlet filters list.
   * 
   * @return servlet filters list.
   */
  public List<Filter> getJakartaServletFilters();
}
