/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * the CSS styles computed for a node. It holds the few values the product code reads.
 */
package ro.dalvetec.ecss.css;

/**
 * The CSS styles computed for a node.
 */
public class Styles {

  private final String display;

  /**
   * @param display The value of the display property.
   */
  public Styles(String display) {
    this.display = display;
  }

  /** @return The value of the display property. */
  public String getDisplay() {
    return display;
  }

  /** @return <code>true</code> for display: list-item. */
  public boolean isListItem() {
    return "list-item".equals(display);
  }

  /** @return <code>true</code> for display: table-cell. */
  public boolean isTableCell() {
    return "table-cell".equals(display);
  }

  /** @return <code>true</code> for a table part. */
  public boolean isInTable() {
    return display != null && display.startsWith("table");
  }

  /** @return <code>true</code> for display: inline. */
  public boolean isInline() {
    return "inline".equals(display);
  }

  /** @return <code>true</code> when the content may be edited; always without the CSS engine. */
  public boolean isEditable() {
    return true;
  }
}
