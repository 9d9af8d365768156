/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * the context the layout is computed in.
 */
package ro.dalvetec.ecss.layout;

/**
 * The context the layout is computed in.
 */
public class ViewContext {

  private boolean relayoutNeeded;

  /** @return <code>true</code> when the layout must be computed again. */
  public boolean isRelayoutNeeded() {
    return relayoutNeeded;
  }

  /** @param needed <code>true</code> when the layout must be computed again. */
  public void setRelayoutNeeded(boolean needed) {
    this.relayoutNeeded = needed;
  }

  /**
   * Computes the layout again.
   *
   * @param styles <code>true</code> to compute the styles again too.
   * @param repaint <code>true</code> to repaint.
   */
  public void relayout(boolean styles, boolean repaint) {
    relayoutNeeded = false;
  }
}
