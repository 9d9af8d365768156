/*
 * Checks that constructing AuthorDiffMerger with no licence set up fails with DiffException.
 */
package ro.dalvetec.diff.merge.trackchange;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import ro.dalvetec.diff.api.DiffException;

/**
 * The merge of a new document version as tracked changes is a licensed API.
 */
class AuthorDiffMergerTest {

  /**
   * Without a licence the merger cannot be created.
   */
  @Test
  void refusedWithoutLicense() {
    // The constructor reference is the executable, so the exception must come from construction
    // itself.
    assertThrows(DiffException.class, AuthorDiffMerger::new);
  }
}
