/*
 * Builds Swing borders through BorderFactory and adds a few defaults. Line borders created without
 * a colour look up the look and feel border colour, and the default and separator borders use a 5
 * pixel gap. emptyBorder, insetBorder, defaultBorder, lineBorder and compoundBorder are plain
 * aliases that forward to the matching create method. All methods are static and the class keeps
 * no state.
 */
package ro.dalvetec.ui.application;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Creates the borders the application components use. Line borders without an explicit colour
 * take the border colour of the current look and feel.
 */
public class BorderUtil {

  /**
   * The gap of the default borders, in pixels.
   */
  private static final int DEFAULT_GAP = 5;

  /**
   * Private constructor.
   */
  private BorderUtil() {
    // Static access only.
  }

  /**
   * @return The border colour of the current look and feel.
   */
  private static Color getBorderColor() {
    // The colour is looked up on every call, so borders built after a look and feel change use the
    // new colour while existing ones keep the old colour. Component.borderColor is tried first,
    // then controlShadow, and gray is used when the look and feel defines neither.
    Color color = UIManager.getColor("Component.borderColor");
    if (color == null) {
      color = UIManager.getColor("controlShadow");
    }
    return color != null ? color : Color.GRAY;
  }

  /**
   * @return An empty border with no insets.
   */
  public static Border createEmptyBorder() {
    return BorderFactory.createEmptyBorder();
  }

  /**
   * @return An empty border with no insets.
   */
  public static Border emptyBorder() {
    return createEmptyBorder();
  }

  /**
   * Creates an empty border.
   *
   * @param top The top inset.
   * @param left The left inset.
   * @param bottom The bottom inset.
   * @param right The right inset.
   * @return The border.
   */
  public static Border createEmptyBorder(int top, int left, int bottom, int right) {
    return BorderFactory.createEmptyBorder(top, left, bottom, right);
  }

  /**
   * Creates an empty border that insets a component.
   *
   * @param top The top inset.
   * @param left The left inset.
   * @param bottom The bottom inset.
   * @param right The right inset.
   * @return The border.
   */
  public static Border insetBorder(int top, int left, int bottom, int right) {
    return createEmptyBorder(top, left, bottom, right);
  }

  /**
   * @return The default empty border around a group of components.
   */
  public static Border createDefaultBorder() {
    return createEmptyBorder(DEFAULT_GAP, DEFAULT_GAP, DEFAULT_GAP, DEFAULT_GAP);
  }

  /**
   * @return The default empty border around a group of components.
   */
  public static Border defaultBorder() {
    return createDefaultBorder();
  }

  /**
   * @return A one pixel line border in the look and feel border colour.
   */
  public static Border createBorder() {
    return createLineBorder(getBorderColor());
  }

  /**
   * @param color The colour, <code>null</code> for the look and feel border colour.
   * @return A one pixel line border.
   */
  public static Border createBorder(Color color) {
    // A null colour falls back to the look and feel colour instead of being passed on to
    // BorderFactory.
    return createLineBorder(color != null ? color : getBorderColor());
  }

  /**
   * @param color The colour.
   * @return A one pixel line border.
   */
  public static Border createLineBorder(Color color) {
    return BorderFactory.createLineBorder(color);
  }

  /**
   * @param color The colour.
   * @return A one pixel line border.
   */
  public static Border lineBorder(Color color) {
    return createLineBorder(color);
  }

  /**
   * @param color The colour.
   * @param thickness The thickness.
   * @return A line border.
   */
  public static Border createLineBorder(Color color, int thickness) {
    return BorderFactory.createLineBorder(color, thickness);
  }

  /**
   * @param thickness The thickness.
   * @return A line border in the look and feel border colour.
   */
  public static Border createLineBorder(int thickness) {
    // Uses the same colour lookup as createBorder, with the thickness given in pixels.
    return createLineBorder(getBorderColor(), thickness);
  }

  /**
   * Creates a matte border.
   *
   * @param top The top thickness.
   * @param left The left thickness.
   * @param bottom The bottom thickness.
   * @param right The right thickness.
   * @param color The colour.
   * @return The border.
   */
  public static Border createMatteBorder(int top, int left, int bottom, int right, Color color) {
    return BorderFactory.createMatteBorder(top, left, bottom, right, color);
  }

  /**
   * @param outside The outer border.
   * @param inside The inner border.
   * @return The compound border.
   */
  public static Border createCompoundBorder(Border outside, Border inside) {
    return BorderFactory.createCompoundBorder(outside, inside);
  }

  /**
   * @param outside The outer border.
   * @param inside The inner border.
   * @return The compound border.
   */
  public static Border compoundBorder(Border outside, Border inside) {
    return createCompoundBorder(outside, inside);
  }

  /**
   * @param title The title.
   * @return A titled line border in the look and feel border colour.
   */
  public static Border createTitledBorder(String title) {
    // The title is drawn on a one pixel line border in the look and feel colour, built by
    // createBorder.
    return BorderFactory.createTitledBorder(createBorder(), title);
  }

  /**
   * @return A line on the top edge, separating a panel from the one above it.
   */
  public static Border createSeparatorBorder() {
    // A one pixel line on the top edge, with a 5 pixel empty gap inside it, so content starts 6
    // pixels below the top of the panel and gets no insets on the other sides.
    return createCompoundBorder(
        createMatteBorder(1, 0, 0, 0, getBorderColor()),
        createEmptyBorder(DEFAULT_GAP, 0, 0, 0));
  }

  /**
   * @return The border around the text of a message.
   */
  public static Border createMessageBorder() {
    // No insets at all; this is the same border as createEmptyBorder().
    return createEmptyBorder();
  }

  /**
   * @return The border of a tree or list cell.
   */
  public static Border getCellBorder() {
    // One pixel above and below and two pixels left and right, so cell content does not touch the
    // cell edges.
    return createEmptyBorder(1, 2, 1, 2);
  }
}
