/*
 * Holds an unchanging tooltip text and returns it from toString, so it shows as that text wherever
 * it is rendered as a string.
 */
package ro.dalvetec.ui;

/**
 * The tool tip text shown over a marked range.
 */
public class MessageTooltip {

  /** The text. */
  private final String text;

  /**
   * @param text The text.
   */
  public MessageTooltip(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }

  @Override
  public String toString() {
    return text;
  }
}
