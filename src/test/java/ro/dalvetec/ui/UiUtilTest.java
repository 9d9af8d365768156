/*
 * Checks popup placement from UiUtil.computePopupBounds and name checks from NameValidator, where
 * a null result means the name is accepted.
 */
package ro.dalvetec.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Dimension;
import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

/**
 * Popups go under their component, above it when they do not fit, and names are checked.
 */
public class UiUtilTest {

  @Test
  public void popupGoesAboveWhenItDoesNotFitBelow() {
    Rectangle root = new Rectangle(0, 0, 400, 300);
    // The anchor ends at y 30, and 30 + 50 = 80 fits in the root height of 300, so the popup opens
    // at the anchor's left and bottom: (10, 30).
    Rectangle below = UiUtil.computePopupBounds(root, new Rectangle(10, 20, 50, 10), new Dimension(100, 50));
    assertEquals(new Rectangle(10, 30, 100, 50), below);
    // Below would end at 290 + 50 = 340 > 300, so it goes above at 280 - 50 = 230; x 350 + 100
    // would pass 400, so x becomes 300 and the popup ends at the right edge.
    Rectangle above = UiUtil.computePopupBounds(root, new Rectangle(350, 280, 50, 10), new Dimension(100, 50));
    assertEquals(new Rectangle(300, 230, 100, 50), above);
  }

  @Test
  public void namesWithSeparatorsAreRefused() {
    NameValidator validator = new NameValidator();
    assertNull(validator.validate("report.xml"));
    // A separator, the parent-directory name and blank text each give a message.
    assertNotNull(validator.validate("a/b"));
    assertNotNull(validator.validate(".."));
    assertNotNull(validator.validate(" "));
  }
}
