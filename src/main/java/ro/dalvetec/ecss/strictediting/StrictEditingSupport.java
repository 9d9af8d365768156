/*
 * Gives the strict editing checks an access object without depending on the host. The host calls
 * register once with its factory, and createAccess passes each document controller to that
 * factory. Until a factory is registered, or after register(null), createAccess returns null.
 */
package ro.dalvetec.ecss.strictediting;

import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;

/**
 * Builds the access the strict (schema-aware) editing checks run with, through the factory the
 * host registers.
 */
public final class StrictEditingSupport {
  /**
   * Makes the access of a document for the strict editing checks.
   */
  public interface AccessProvider {
    /**
     * @param controller The document controller.
     * @return The access, <code>null</code> if the document has none.
     */
    AuthorAccess createAccess(AuthorDocumentController controller);
  }

  /**
   * Volatile, so a factory registered on one thread is seen by checks running on other threads.
   */
  private static volatile AccessProvider provider;

  private StrictEditingSupport() {
  }

  /**
   * @param accessProvider The factory of the host.
   */
  public static void register(AccessProvider accessProvider) {
    provider = accessProvider;
  }

  /**
   * @param controller The document controller.
   * @return The access for the strict editing checks, <code>null</code> without a factory.
   */
  public static AuthorAccess createAccess(AuthorDocumentController controller) {
    // Reading the field once into a local keeps the null check and the call on the same factory,
    // even if register runs at the same moment.
    AccessProvider p = provider;
    return p != null ? p.createAccess(controller) : null;
  }
}
