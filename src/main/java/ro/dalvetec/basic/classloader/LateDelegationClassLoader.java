/*
 * Class loader over a set of URLs that can reverse the usual delegation order. With parentFirst
 * set it behaves like its URLClassLoader base. Otherwise loadClass, getResource and getResources
 * all use one order: the platform loader, then this loader's URLs, then the parent. The platform
 * classes thus cannot be replaced, while the own URLs still win over the parent. Classes already
 * defined by this loader are returned from findLoadedClass before any lookup.
 */
package ro.dalvetec.basic.classloader;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Class loader over the application libraries that delegates to its parent late: a class or
 * resource is first looked up in the JDK, then in the loader's own URLs and only then in the
 * parent. This way the libraries of the installation win over copies found on the start-up
 * class path.
 */
public class LateDelegationClassLoader extends URLClassLoader {
  static {
    // Lets the JVM lock class loading per class name through getClassLoadingLock, which loadClass
    // relies on; it only takes effect when called from this class's static initializer.
    ClassLoader.registerAsParallelCapable();
  }

  /**
   * <code>true</code> to ask the parent first, like a plain URL class loader.
   */
  private final boolean parentFirst;

  /**
   * The JDK classes are always taken from here.
   */
  private final ClassLoader jdkLoader = ClassLoader.getPlatformClassLoader();

  /**
   * Constructor. The parent is the class loader that loaded this class, the one that started
   * the application.
   *
   * @param urls The class path of the application.
   * @param parentFirst <code>true</code> to delegate to the parent first,
   * <code>false</code> to delegate only after the own URLs.
   */
  public LateDelegationClassLoader(URL[] urls, boolean parentFirst) {
    this(urls, LateDelegationClassLoader.class.getClassLoader(), parentFirst);
  }

  /**
   * Constructor.
   *
   * @param urls The class path of the application.
   * @param parent The parent class loader.
   * @param parentFirst <code>true</code> to delegate to the parent first.
   */
  public LateDelegationClassLoader(URL[] urls, ClassLoader parent, boolean parentFirst) {
    super(urls, parent);
    this.parentFirst = parentFirst;
  }

  @Override
  protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
    if (parentFirst) {
      return super.loadClass(name, resolve);
    }
    // The lock is per name, so two threads loading the same class wait for each other and only one
    // defines it; the second then finds it through findLoadedClass.
    synchronized (getClassLoadingLock(name)) {
      Class<?> c = findLoadedClass(name);
      if (c == null) {
        try {
          // Asked first, so a JDK class is always taken from the platform loader even when a copy
          // sits on the own URLs.
          c = jdkLoader.loadClass(name);
        } catch (ClassNotFoundException e) {
          // Not a JDK class.
        }
      }
      if (c == null) {
        try {
          c = findClass(name);
        } catch (ClassNotFoundException e) {
          // Late delegation to the parent.
          c = getParent().loadClass(name);
        }
      }
      if (resolve) {
        // Applied to whichever loader supplied the class, including classes returned by the
        // platform loader or the parent.
        resolveClass(c);
      }
      return c;
    }
  }

  @Override
  public URL getResource(String name) {
    if (parentFirst) {
      return super.getResource(name);
    }
    // Same order as loadClass: platform loader, the own URLs through findResource, then the
    // parent, and the first non-null URL wins.
    URL url = jdkLoader.getResource(name);
    if (url == null) {
      url = findResource(name);
    }
    if (url == null) {
      url = getParent().getResource(name);
    }
    return url;
  }

  @Override
  public Enumeration<URL> getResources(String name) throws IOException {
    if (parentFirst) {
      return super.getResources(name);
    }
    // All three sources are kept in priority order, so the first URL returned is the one
    // getResource would pick.
    List<URL> all = new ArrayList<>();
    addAll(all, jdkLoader.getResources(name));
    addAll(all, findResources(name));
    addAll(all, getParent().getResources(name));
    return Collections.enumeration(all);
  }

  /**
   * Adds the URLs not yet in the list.
   */
  private static void addAll(List<URL> all, Enumeration<URL> urls) {
    while (urls.hasMoreElements()) {
      URL url = urls.nextElement();
      // A URL seen from an earlier source keeps its earlier position; later copies are dropped.
      if (!all.contains(url)) {
        all.add(url);
      }
    }
  }
}
