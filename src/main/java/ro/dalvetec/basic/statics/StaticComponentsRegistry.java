/*
 * Holds program-wide components in a static map keyed by name. Registration is allowed until
 * close() and again after reopen(), while get works in every state. All methods synchronize on the
 * class, guarding the shared map and flag.
 */
package ro.dalvetec.basic.statics;

import java.util.HashMap;
import java.util.Map;

/**
 * A registry of components shared by the whole program, filled while it starts. Once
 * {@link #close()} is called no more components may be registered.
 */
public class StaticComponentsRegistry {
  /**
   * The components by key.
   */
  private static final Map<String, Object> COMPONENTS = new HashMap<String, Object>();

  /**
   * <code>true</code> after close.
   */
  private static boolean closed;

  /**
   * Private constructor.
   */
  private StaticComponentsRegistry() {
  }

  /**
   * Registers a component.
   *
   * @param key       The key.
   * @param component The component.
   * @throws IllegalStateException If the registry was closed.
   */
  public static synchronized void register(String key, Object component) {
    // A late registration fails loudly instead of being stored.
    if (closed) {
      throw new IllegalStateException("The static components registry is closed, cannot register: " + key);
    }
    // Registering a key twice keeps the last component.
    COMPONENTS.put(key, component);
  }

  /**
   * Gets a registered component.
   *
   * @param key The key.
   * @return The component, <code>null</code> if none was registered.
   */
  public static synchronized Object get(String key) {
    // Gives null both for an unknown key and for a key registered with null.
    return COMPONENTS.get(key);
  }

  /**
   * Closes the registry for registration.
   */
  public static synchronized void close() {
    closed = true;
  }

  /**
   * Opens the registry again, as it was before a host closed it (a host started again in the
   * same JVM).
   */
  public static synchronized void reopen() {
    // The map is not cleared; components from before the close stay and can be replaced.
    closed = false;
  }
}
