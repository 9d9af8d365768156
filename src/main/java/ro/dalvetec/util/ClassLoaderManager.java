/*
 * A lazily created singleton caches URLClassLoader instances keyed by parent loader, policy and
 * URL list. Repeated requests for the same set get the same loader and therefore the same loaded
 * classes. Both methods are synchronized, so concurrent requests for one key build only one
 * loader.
 */
package ro.dalvetec.util;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands out class loaders over sets of jars. A loader is built once for a parent and a list of
 * URLs and reused when the same set is requested again, so the classes of a library are loaded
 * once per session.
 */
public final class ClassLoaderManager {

  /**
   * The loaders already built, by parent, URLs and policy.
   */
  private final Map<List<Object>, ClassLoader> loaders = new HashMap<>();

  /**
   * The single instance.
   */
  private static ClassLoaderManager instance;

  private ClassLoaderManager() {
  }

  /**
   * @return The single instance.
   */
  public static synchronized ClassLoaderManager getInstance() {
    if (instance == null) {
      instance = new ClassLoaderManager();
    }
    return instance;
  }

  /**
   * Gives a class loader over the URLs, delegating to the parent first.
   *
   * @param parent The parent loader.
   * @param urls The jars and folders of the loader.
   * @param policy The policy the requester asks for; loaders of different policies are kept apart.
   *
   * @return The loader, the same one for the same request.
   */
  public synchronized ClassLoader requestClassLoader(ClassLoader parent, URL[] urls, int policy) {
    // URL.equals may resolve host names, so the key uses the external forms.
    Object[] key = new Object[urls.length + 2];
    // The key depends on order: the same jars listed in a different order build a separate loader.
    key[0] = parent;
    // The policy only separates cache entries; the loader built is the same kind for every policy.
    key[1] = policy;
    for (int i = 0; i < urls.length; i++) {
      key[i + 2] = urls[i].toExternalForm();
    }
    // Arrays.asList gives a list with element-wise equals and hashCode, which a raw array lacks,
    // so equal requests find the same entry. Entries are never removed, so each loader stays
    // reachable as long as the manager does.
    return loaders.computeIfAbsent(Arrays.asList(key), k -> new URLClassLoader(urls, parent));
  }
}
