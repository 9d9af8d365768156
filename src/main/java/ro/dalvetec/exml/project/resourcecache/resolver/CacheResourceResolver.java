package ro.dalvetec.exml.project.resourcecache.resolver;

/**
 * Resolves the resources of the project through the project resource cache.
 */
public interface CacheResourceResolver {
}
