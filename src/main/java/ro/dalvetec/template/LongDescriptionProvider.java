/*
 * Gives a template's long description through resolve. By default provide simply forwards to
 * resolve.
 */
package ro.dalvetec.template;

/**
 * Gives the long description of a template, found when first asked for.
 */
public interface LongDescriptionProvider {

  /**
   * Finds the long description.
   *
   * @return The description, <code>null</code> if there is none.
   */
  String resolve();

  /**
   * @return The long description, <code>null</code> if there is none.
   */
  default String provide() {
    // Every call runs resolve again; nothing is stored between calls.
    return resolve();
  }
}
