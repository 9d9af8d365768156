/*
 * Adapts a project resource cache to CandidateResolver. With no cache, every lookup is empty and
 * the resolver reports itself as unavailable, so callers can skip it.
 */
package ro.dalvetec.xml.catalogresolver;

import java.net.URL;
import java.util.List;

import ro.dalvetec.exml.project.resourcecache.cache.ResourceCache;

/**
 * Finds referenced documents among the resources of the project.
 */
public class ResourceCacheResolver implements CandidateResolver {

  /**
   * The resources of the project, <code>null</code> when there is no project.
   */
  private final ResourceCache cache;

  /**
   * Constructor.
   *
   * @param cache The resources of the project, may be <code>null</code>.
   */
  public ResourceCacheResolver(ResourceCache cache) {
    this.cache = cache;
  }

  @Override
  public List<URL> resolve(String dmc, URL baseUrl) {
    // The base URL is not used: the lookup is by file name alone across the project.
    return cache != null ? cache.findByName(dmc) : List.of();
  }

  @Override
  public List<URL> resolveAll(String pattern, URL baseUrl, String digitPart, String letterPart) {
    // Only the name pattern is passed to the cache; the issue and language arguments are not
    // applied here.
    return cache != null ? cache.findByPattern(pattern) : List.of();
  }

  @Override
  public boolean isAvailable() {
    // Availability only means that a cache was given.
    return cache != null;
  }
}
