/*
 * Stand-in for the DITA key-space engine, which is not rebuilt here: gives the keys manager of the
 * current root map. Without the engine there is no key space, so there is no keys manager.
 */
package ro.dalvetec.ecss.dita;

/**
 * Gives the keys manager.
 */
public final class KeysManagerProvider {

  private KeysManagerProvider() {
  }

  /**
   * @return The keys manager of the current root map, <code>null</code> when there is none.
   */
  public static KeysManagerBase getKeysManager() {
    return null;
  }
}
