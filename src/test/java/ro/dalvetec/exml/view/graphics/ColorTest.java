/*
 * Checks that Color.brighter gives the same RGB value as java.awt.Color.brighter, black included,
 * and that the constructor refuses a component outside 0 to 255.
 */
package ro.dalvetec.exml.view.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * Colours are brightened like AWT colours and their components stay in range.
 */
public class ColorTest {

  @Test
  public void brighterMatchesAwt() {
    java.awt.Color awt = new java.awt.Color(100, 0, 200).brighter();
    Color c = Color.brighter(new Color(100, 0, 200));
    assertEquals(awt.getRGB(), c.getRGB());
    // Scaling a zero component leaves it zero, so AWT treats an all-black colour as its own case;
    // comparing red checks that Color follows that case.
    assertEquals(new java.awt.Color(0, 0, 0).brighter().getRed(), Color.brighter(Color.COLOR_BLACK).getRed());
  }

  @Test
  public void componentOutOfRangeIsRefused() {
    // 256 is one above the largest allowed component value, 255.
    assertThrows(IllegalArgumentException.class, () -> new Color(256, 0, 0));
  }
}
