package ro.dalvetec.ecss.extensions.api.webapp.access;

import java.net.URL;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;
import ro.dalvetec.ecss.dita.ContextKeyManager;
import ro.dalvetec.ecss.extensions.api.access.EditingSessionContext;

/**
 * Factory used to create a {@link ContextKeyManager} object.
 */
@API(type = APIType.INTERNAL, src = SourceType.PUBLIC) public interface ContextKeyManagerFactory {

  /**
   * Constructs a {@link ContextKeyManager} containing a list of key definitions collected from the given root map URL.
   * 
   * @param valURL val URL. Can be {@code null}.
   * @param rootMapURL root map URL.
   * @param context the editing session context.
   * @param dsTemplateContextKeyManager data source template context key manager.
   * @return The produced context key manager. May be {@code null}.
   */
  public ContextKeyManager createContextKeyManager(URL valURL, URL rootMapURL, EditingSessionContext context,
      ContextKeyManager dsTemplateContextKeyManager);
}
