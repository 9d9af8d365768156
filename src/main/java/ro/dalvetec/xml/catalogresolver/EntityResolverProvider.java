package ro.dalvetec.xml.catalogresolver;

import java.util.List;

import org.xml.sax.EntityResolver;

/**
 * Provider of entity resolvers. 
 */
public interface EntityResolverProvider {

  /**
   * @return The entity resolvers.
   */
  public List<EntityResolver> getResolvers();
}
