// Stand-in for the Author engine's commons operations (kind 2): the engine's operations are not rebuilt; this gives the names the code template list reads.
package ro.dalvetec.ecss.extensions.commons.operations;

/**
 * The Author operations that come with the application. The operations themselves belong to the
 * Author engine, which this distribution does not hold, so the list is empty.
 */
public final class DefaultExtensions {

  /**
   * The classes of the default operations.
   */
  public static final Class<?>[] DEFAULT_OPERATIONS = new Class<?>[0];

  /**
   * No instances.
   */
  private DefaultExtensions() {
  }
}
