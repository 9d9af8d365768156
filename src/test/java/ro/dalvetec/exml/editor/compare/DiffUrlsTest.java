/*
 * Round-trips a CompareFilesDescriptor through DiffUrls.buildDiffUrl and parseDescriptor.
 */
package ro.dalvetec.exml.editor.compare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;

import org.junit.jupiter.api.Test;

/**
 * The diff: locations of the comparison tabs.
 */
class DiffUrlsTest {

  /**
   * A descriptor written into a diff URL reads back the same, through the diff stream handler.
   */
  @Test
  void descriptorRoundTrip() throws Exception {
    // The left label is set and the left URL contains a space, while the other nullable arguments
    // are null, so the round trip covers both an unusual character and absent values.
    CompareFilesDescriptor descriptor = new CompareFilesDescriptor(
        "Mine", new URL("file:/a b.xml"), null, new URL("file:/b.xml"), null, false);
    URL url = DiffUrls.buildDiffUrl(descriptor);
    assertTrue(DiffUrls.isDiffUrl(url));
    CompareFilesDescriptor read = DiffUrls.parseDescriptor(url);
    assertEquals("Mine", read.getLeftLabel());
    // The space comes back exactly as in the input URL.
    assertEquals("file:/a b.xml", read.getLeftUrl().toExternalForm());
    assertEquals("file:/b.xml", read.getRightUrl().toExternalForm());
    // A null ancestor stays null after the round trip.
    assertNull(read.getAncestorUrl());
    // The parsed descriptor names the same files as the one it was built from.
    assertTrue(read.hasSameUrls(descriptor));
  }
}
