/*
 * Creates document-type extensions by class name, loading them through a class loader built from
 * the document type's class path. Loaders are cached by the list of class path entries. Callers
 * with the same entries share one loader until refresh clears the cache. An absent or empty class
 * path uses the loader of this class and is not cached.
 */
package ro.dalvetec.ecss.extensions;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ro.dalvetec.ecss.extensions.api.Extension;
import ro.dalvetec.ecss.extensions.api.ExtensionException;
import ro.dalvetec.exml.editor.persistance.ClasspathPO;
import ro.dalvetec.util.editorvars.EditorVariables;

/**
 * Loads the extensions of the document types (rule matchers, extension bundles...) by class
 * name, from the class path of the document type, one class loader per class path.
 */
public final class ExtensionManager {

  /**
   * The class loaders, by class path.
   */
  private static final Map<List<String>, ClassLoader> loaders = new ConcurrentHashMap<List<String>, ClassLoader>();

  /**
   * Not instantiated.
   */
  private ExtensionManager() {
  }

  /**
   * Forgets the class loaders, so the extensions are loaded again from their class paths.
   */
  public static void refresh() {
    loaders.clear();
  }

  /**
   * Creates an extension.
   *
   * @param className The extension class.
   * @param classpath The class path of the document type, <code>null</code> for the application one.
   *
   * @return A new instance of the extension.
   *
   * @throws ExtensionException When the class cannot be loaded or instantiated, or is no extension.
   */
  public static Extension loadExtension(String className, ClasspathPO classpath) throws ExtensionException {
    ClassLoader loader = getClassLoader(classpath);
    try {
      // Initializing the class runs its static initializers here, so their failures show up as a
      // LinkageError caught below.
      Class<?> clazz = Class.forName(className, true, loader);
      // Needs an accessible no-argument constructor; without one the reflective exception is
      // reported as an ExtensionException.
      Object instance = clazz.getDeclaredConstructor().newInstance();
      if (!(instance instanceof Extension)) {
        throw new ExtensionException("The class " + className + " is not an extension.");
      }
      return (Extension) instance;
    } catch (ReflectiveOperationException | LinkageError e) {
      throw new ExtensionException("Could not load the extension " + className + ": " + e, e);
    }
  }

  /**
   * @return The class loader of a class path.
   */
  private static ClassLoader getClassLoader(ClasspathPO classpath) {
    ClassLoader parent = ExtensionManager.class.getClassLoader();
    String[] entries = classpath != null ? classpath.getEntries() : null;
    if (entries == null || entries.length == 0) {
      return parent;
    }
    // List equality is by content, so class paths with the same entries in the same order share
    // one loader. computeIfAbsent on the concurrent map builds it at most once per key.
    return loaders.computeIfAbsent(Arrays.asList(entries), key -> {
      List<URL> urls = new ArrayList<URL>();
      for (String entry : key) {
        // Editor variables in the entry are expanded before it is read as a URL.
        String expanded = EditorVariables.expandEditorVariables(entry, null);
        try {
          urls.add(new URL(expanded));
        } catch (MalformedURLException e) {
          // Entries that are no URLs are left out of the class path.
        }
      }
      // The parent is this class's loader and is asked first, so application classes take
      // precedence over classes of the same name on the entries.
      return new URLClassLoader(urls.toArray(new URL[0]), parent);
    });
  }
}
