/*
 * Keeps at most one class loader per thread in a ThreadLocal. Each thread sees only the loader it
 * set itself.
 */
package ro.dalvetec.options;

/**
 * The class loader that loads the classes of the persistent objects read from the options in the
 * current thread, for example the classes of a plugin reading its own options.
 */
public final class OptionsLoaderContext {

  private static final ThreadLocal<ClassLoader> CLASS_LOADER = new ThreadLocal<>();

  private OptionsLoaderContext() {
  }

  /**
   * @param classLoader The class loader for the current thread, <code>null</code> to clear it.
   */
  public static void setClassLoader(ClassLoader classLoader) {
    if (classLoader == null) {
      // Removing the entry, rather than storing null, drops it from the thread entirely, so no
      // loader stays referenced there.
      CLASS_LOADER.remove();
    } else {
      CLASS_LOADER.set(classLoader);
    }
  }

  /**
   * @return The class loader set for the current thread, or <code>null</code>.
   */
  public static ClassLoader getClassLoader() {
    return CLASS_LOADER.get();
  }
}
