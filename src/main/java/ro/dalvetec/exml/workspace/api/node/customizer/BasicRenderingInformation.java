/*
 * An immutable holder of the text shown for a node. The constructor sets the text once and
 * getRenderedText returns it unchanged, with no null check.
 */
package ro.dalvetec.exml.workspace.api.node.customizer;

/**
 * How a node is shown to the user: the text rendered for it.
 */
public class BasicRenderingInformation {

  private final String renderedText;

  /**
   * @param renderedText The text shown for the node.
   */
  public BasicRenderingInformation(String renderedText) {
    this.renderedText = renderedText;
  }

  /**
   * @return The text shown for the node.
   */
  public String getRenderedText() {
    return renderedText;
  }
}
