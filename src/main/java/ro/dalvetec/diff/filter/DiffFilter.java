package ro.dalvetec.diff.filter;

import ro.dalvetec.diff.text.DiffEntry;

/**
 * Tells if a position inside a difference must not be split by a refinement.
 */
public interface DiffFilter {

  /**
   * @param entry The difference.
   * @param leftOffset A left offset inside it.
   * @param rightOffset A right offset inside it.
   * @return <code>true</code> if the offsets are matched by the filter (the refinement keeps the
   *         difference whole).
   */
  boolean matches(DiffEntry entry, int leftOffset, int rightOffset);
}
