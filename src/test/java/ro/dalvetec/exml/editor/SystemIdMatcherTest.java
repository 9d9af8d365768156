/*
 * Exercises SystemIdMatcher.matchesSystemId with system ID strings and wildcard patterns. The
 * cases cover a percent-encoded file name, a pattern with a slash matched against the whole
 * location, the catch-all star and the empty pattern.
 */
package ro.dalvetec.exml.editor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The file name rule of the document type associations.
 */
public class SystemIdMatcherTest {

  /**
   * A pattern without a slash matches the file name, one with a slash the whole location; an
   * empty pattern matches only documents with no system ID.
   */
  @Test
  public void testFileNamePatterns() {
    // The %20 in the ID does not stop *.dita from matching the file name.
    assertTrue(SystemIdMatcher.matchesSystemId("file:/x/topics/a%20b.dita", "*.dita"));
    assertFalse(SystemIdMatcher.matchesSystemId("file:/x/topics/a.xml", "*.dita"));
    assertTrue(SystemIdMatcher.matchesSystemId("file:/x/topics/a.xml", "*/topics/*"));
    assertTrue(SystemIdMatcher.matchesSystemId("file:/x/a.xml", "*"));
    assertFalse(SystemIdMatcher.matchesSystemId("file:/x/a.xml", ""));
    // A null system ID is accepted and matches the empty pattern.
    assertTrue(SystemIdMatcher.matchesSystemId(null, ""));
  }
}
