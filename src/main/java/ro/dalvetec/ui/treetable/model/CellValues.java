/*
 * Holds the pieces of a cell, each with a text, an optional description and a font style, and
 * joins them into one string. toText joins the shown texts, and toDescription joins the longer
 * form, falling back to the text for each piece that has no description. Both skip null arrays,
 * null pieces and null strings.
 */
package ro.dalvetec.ui.treetable.model;

/**
 * The values shown in a tree table cell and how they are joined into the cell text.
 */
public class CellValues {

  /** Plain style. */
  public static final int PLAIN = 0;
  /** Bold style. */
  public static final int BOLD = 1;
  /** Italic style. */
  public static final int ITALIC = 2;

  /**
   * Private constructor.
   */
  private CellValues() {
  }

  /**
   * A value of a cell: its text, its longer description and its font style.
   */
  public static class CellValue {
    /** The text. */
    private final String text;
    /** The description, may be <code>null</code>. */
    private final String description;
    /** The style: 0 plain, 1 bold, 2 italic, 3 bold italic. */
    private final int style;

    /**
     * Constructor.
     *
     * @param text The text.
     * @param description The description, may be <code>null</code>.
     * @param style The style: 0 plain, 1 bold, 2 italic, 3 bold italic.
     */
    public CellValue(String text, String description, int style) {
      this.text = text;
      this.description = description;
      // The style is stored unchecked. Its values equal those of java.awt.Font, where 3 is BOLD |
      // ITALIC (1 | 2).
      this.style = style;
    }

    /**
     * @return The text.
     */
    public String getText() {
      return text;
    }

    /**
     * @return The description, may be <code>null</code>.
     */
    public String getDescription() {
      return description;
    }

    /**
     * @return The style: 0 plain, 1 bold, 2 italic, 3 bold italic.
     */
    public int getStyle() {
      return style;
    }
  }

  /**
   * @param values The values of a cell.
   * @return Their texts joined by spaces.
   */
  public static String toText(CellValue[] values) {
    StringBuilder sb = new StringBuilder();
    if (values != null) {
      for (CellValue v : values) {
        if (v != null && v.getText() != null) {
          // A space is added only after some earlier text, so null pieces leave no extra space;
          // texts "a", null, "b" give "a b".
          if (sb.length() > 0) {
            sb.append(' ');
          }
          sb.append(v.getText());
        }
      }
    }
    // A null or empty array gives the empty string.
    return sb.toString();
  }

  /**
   * @param values The values of a cell.
   * @return Their descriptions (their texts when they have none) joined by spaces.
   */
  public static String toDescription(CellValue[] values) {
    StringBuilder sb = new StringBuilder();
    if (values != null) {
      for (CellValue v : values) {
        if (v != null) {
          // The fallback works per piece: one piece with description "Element x" and text "x" plus
          // a second with only text "y" gives "Element x y".
          String t = v.getDescription() != null ? v.getDescription() : v.getText();
          if (t != null) {
            if (sb.length() > 0) {
              sb.append(' ');
            }
            sb.append(t);
          }
        }
      }
    }
    return sb.toString();
  }
}
