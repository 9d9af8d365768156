/*
 * Picks the class loader used to load parts of the application by name.
 */
package ro.dalvetec.exml.classloader;

/**
 * Gives the class loader that loads the application's optional parts by name.
 */
public class ClassLoaderProvider {

  /**
   * Private constructor.
   */
  private ClassLoaderProvider() {
  }

  /**
   * @return The class loader of the application.
   */
  public static ClassLoader getClassLoader() {
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    // The current thread's context loader is preferred; when the thread has none set, the loader
    // of this class is used instead.
    return loader != null ? loader : ClassLoaderProvider.class.getClassLoader();
  }
}
