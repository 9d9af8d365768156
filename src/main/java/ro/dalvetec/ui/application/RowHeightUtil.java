/*
 * Computes one least row height for result tables and lists, from a fixed 18 pixels and the table
 * row height of the look and feel.
 */
package ro.dalvetec.ui.application;

import javax.swing.UIManager;

/**
 * The row sizes of the tables and lists showing results.
 */
public class RowHeightUtil {

  /**
   * The least row height, fitting a 16 pixel icon with a one pixel margin.
   */
  private static final int MINIMUM_ROW_HEIGHT = 18;

  private RowHeightUtil() {
  }

  /**
   * @return The least height of a table row: room for a 16 pixel icon, or the look and feel row
   * height when larger.
   */
  public static int getMinimumRowHeight() {
    int rowHeight = MINIMUM_ROW_HEIGHT;
    Object lafRowHeight = UIManager.get("Table.rowHeight");
    // A missing or non-integer Table.rowHeight is ignored. Example: a look and feel value of 24
    // gives 24, and a value of 16 gives 18.
    if (lafRowHeight instanceof Integer && (Integer) lafRowHeight > rowHeight) {
      rowHeight = (Integer) lafRowHeight;
    }
    return rowHeight;
  }
}
