/*
 * Class loader that asks its parent first and falls back to a second loader. The inherited
 * loadClass and getResource consult the parent before calling the find methods overridden here, so
 * the fallback is reached only for what the parent lacks. With a null fallback nothing extra is
 * ever found.
 */
package ro.dalvetec.basic.classloader;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * The context class loader of the application. It finds classes and resources through its
 * parent (the application class loader) and, when the parent does not have them, through the
 * class loader that started the application.
 */
public class ContextFinder extends ClassLoader {
  static {
    // Must run in the subclass's static initializer, before any instance exists, so that loading
    // locks are taken per class name rather than on the whole loader.
    ClassLoader.registerAsParallelCapable();
  }

  /**
   * Asked when the parent does not find a class or resource.
   */
  private final ClassLoader fallback;

  /**
   * Constructor.
   *
   * @param parent The application class loader.
   * @param fallback The class loader that started the application.
   */
  public ContextFinder(ClassLoader parent, ClassLoader fallback) {
    super(parent);
    this.fallback = fallback;
  }

  @Override
  protected Class<?> findClass(String name) throws ClassNotFoundException {
    if (fallback == null) {
      throw new ClassNotFoundException(name);
    }
    // Reached only after the parent failed, because the inherited loadClass asks the parent first;
    // the fallback's own ClassNotFoundException propagates unchanged.
    return fallback.loadClass(name);
  }

  @Override
  protected URL findResource(String name) {
    return fallback != null ? fallback.getResource(name) : null;
  }

  @Override
  protected Enumeration<URL> findResources(String name) throws IOException {
    if (fallback == null) {
      return Collections.emptyEnumeration();
    }
    // Keep only what the parent did not already give.
    List<URL> fromParent = Collections.list(getParent().getResources(name));
    List<URL> result = new ArrayList<>();
    for (URL url : Collections.list(fallback.getResources(name))) {
      if (!fromParent.contains(url)) {
        result.add(url);
      }
    }
    return Collections.enumeration(result);
  }
}
