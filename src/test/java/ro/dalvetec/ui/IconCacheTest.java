/*
 * Checks that Icons.getIcon loads an image from the class path resources and returns null for a
 * missing one, that IconCache keeps the loaded icon, and that resolution variant paths are derived
 * from a base path.
 */
package ro.dalvetec.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;

/**
 * The icon cache loads icons from the class path resources and keeps them.
 */
public class IconCacheTest {

  @Test
  public void iconIsLoadedOnceAndCached() {
    ImageIcon first = Icons.getIcon("/images/Collapse16.png");
    assertNotNull(first);
    assertEquals(16, first.getIconWidth());
    // assertSame proves the cache returns the very icon loaded through Icons, not a new load.
    assertSame(first, IconCache.getIcon("/images/Collapse16.png"));
  }

  @Test
  public void missingIconIsNull() {
    assertNull(Icons.getIcon("/images/NoSuchIcon16.png"));
  }

  @Test
  public void resolutionVariantsFollowTheBasePath() {
    assertArrayEquals(new String[] {"/images/A16.png"}, IconPaths.getResolutionPaths("/images/A16.png", false));
    // With the flag true, the @1.5x and @2x suffixes go before the extension of "/images/A16.png",
    // and the base path comes first; with it false only the base path is returned.
    assertArrayEquals(new String[] {"/images/A16.png", "/images/A16@1.5x.png", "/images/A16@2x.png"},
        IconPaths.getResolutionPaths("/images/A16.png", true));
  }
}
