/*
 * Each call returns a new DiffPerformer typed as DifferencePerformer, so no instance is shared
 * between callers.
 */
package ro.dalvetec.diff.api;

import ro.dalvetec.diff.performer.DiffPerformer;

/**
 * Gives the document comparison of the API.
 */
public final class DiffPerformerFactory {

  private DiffPerformerFactory() {
  }

  /**
   * @return A new comparison performer.
   */
  public static DifferencePerformer createDiffPerformer() {
    return new DiffPerformer();
  }
}
