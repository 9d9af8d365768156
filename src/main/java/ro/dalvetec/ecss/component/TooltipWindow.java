package ro.dalvetec.ecss.component;

import ro.dalvetec.exml.view.graphics.FontMetrics;
import ro.dalvetec.exml.view.graphics.Rectangle;

/**
 * The window the Author page shows small tooltips in, such as the position of the caret among
 * the elements.
 */
public interface TooltipWindow {

  /**
   * @return The measures of the font the tooltip is drawn with.
   */
  FontMetrics getFontMetrics();

  /**
   * Shows the tooltip.
   *
   * @param bounds Its bounds, in view coordinates.
   * @param toolTipText A longer text shown with it, may be null.
   * @param keepVisible <code>true</code> to keep it shown until hidden.
   */
  void showTooltip(Rectangle bounds, String toolTipText, boolean keepVisible);

  /**
   * Hides the tooltip.
   */
  void hideTooltip();
}
