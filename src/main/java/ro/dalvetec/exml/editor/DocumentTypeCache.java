/*
 * A single process-wide object that lets holders of document type lookups detect when a lookup is
 * stale: they remember getGeneration() when they look up and compare it later. register and
 * invalidate both move the generation forward. Repositories are held weakly, so a repository no
 * longer referenced elsewhere drops out once it is garbage collected.
 */
package ro.dalvetec.exml.editor;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Tells the holders of document type lookups when the document types changed: the repositories
 * register, and each change of their types moves the cache to a new generation.
 */
public final class DocumentTypeCache {

  /**
   * The single instance.
   */
  private static final DocumentTypeCache INSTANCE = new DocumentTypeCache();

  /**
   * The registered repositories.
   */
  private final Map<DocumentTypeRepository, Boolean> repositories =
      Collections.synchronizedMap(new WeakHashMap<DocumentTypeRepository, Boolean>());

  /**
   * The generation, moved on each change.
   */
  private final AtomicLong generation = new AtomicLong();

  /**
   * Not instantiated from outside.
   */
  private DocumentTypeCache() {
  }

  /**
   * @return The cache.
   */
  public static DocumentTypeCache get() {
    return INSTANCE;
  }

  /**
   * @param repository A repository whose changes invalidate the lookups.
   */
  public void register(DocumentTypeRepository repository) {
    // Registering the same repository again keeps a single entry but still moves the generation.
    repositories.put(repository, Boolean.TRUE);
    invalidate();
  }

  /**
   * The document types changed: the lookups made before are stale.
   */
  public void invalidate() {
    // Example: a lookup made at generation 3 is stale once a single register or invalidate moves
    // the generation to 4.
    generation.incrementAndGet();
  }

  /**
   * @return The generation; a lookup made in an older generation is stale.
   */
  public long getGeneration() {
    return generation.get();
  }

  /**
   * @return The number of registered repositories.
   */
  public int getRepositoriesCount() {
    // Counts only repositories not yet garbage collected, so the number can drop without any call
    // here.
    return repositories.size();
  }
}
