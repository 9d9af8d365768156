/*
 * Holds one process-wide default key manager behind synchronized accessors; getDefault creates a
 * KeySpaceManager lazily on first use unless setDefault installed one earlier.
 */
package ro.dalvetec.ecss.dita;

/**
 * A key manager for a context (a root map). {@link #getDefault()} is the one of the DITA Maps
 * Manager, which the key space engine installs with {@link #setDefault(ContextKeyManager)}.
 */
public abstract class ContextKeyManager implements KeysManagerBase {

  private static ContextKeyManager defaultManager;

  /**
   * @return The key manager of the DITA Maps Manager.
   */
  public static synchronized ContextKeyManager getDefault() {
    if (defaultManager == null) {
      // Created only when nothing is installed; a later setDefault replaces it, and
      // setDefault(null) makes the next getDefault create a new one.
      defaultManager = new ro.dalvetec.ecss.dita.keyspace.KeySpaceManager();
    }
    return defaultManager;
  }

  /**
   * @param manager The key manager of the DITA Maps Manager.
   */
  public static synchronized void setDefault(ContextKeyManager manager) {
    defaultManager = manager;
  }
}
