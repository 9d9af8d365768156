package ro.dalvetec.ui.application;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.plaf.UIResource;

/**
 * Draws a chevron ({@literal polyline} of 3 points, 10x10 size).
 */
public final class ChevronIcon implements Icon, UIResource {

    // Basic icon size
    private static final int ICON_WIDTH = 10;
    private static final int ICON_HEIGHT = 10;

    // Painting colors
    private final Color enabledColor;
    private final Color disabledColor;

    public ChevronIcon(Color enabledColor, Color disabledColor) {
        this.enabledColor = enabledColor;
        this.disabledColor = disabledColor;
    }

    @Override public int getIconWidth() { return ICON_WIDTH; }
    @Override public int getIconHeight() { return ICON_HEIGHT; }

    @Override
    public void paintIcon(Component comp, Graphics g, int posX, int posY) {
        // Handle button enabled/disabled colors based on associated
        // component model, if any -- if none assume "enabled" state
        final ButtonModel model = comp instanceof AbstractButton ?
                                  ((AbstractButton) comp).getModel() : null;
        // A component that is not a button always gets the enabled color.
        final boolean paintEnabled = model != null ? model.isEnabled() : true;

        // Create a graphics and prepare for pure lines and anti-aliasing
        final Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
                RenderingHints.VALUE_STROKE_PURE);

            // Draw the chevron
            g2.setColor(paintEnabled ? enabledColor : disabledColor);
            g2.setStroke(new BasicStroke(1.4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            // The center of the 10x10 cell is shifted 1 pixel left. With posX=0 and posY=0 the
            // points are (2,1), (6,5) and (2,9), a right-pointing chevron 4 wide and 8 tall.
            final int metricX = posX + 5 - 1;
            final int metricY = posY + 5;
            final int[] coordsX = {metricX - 2, metricX + 2, metricX - 2};
            final int[] coordsY = {metricY - 4, metricY, metricY + 4};
            g2.drawPolyline(coordsX, coordsY, 3);
        } finally {
            g2.dispose();
        }
    }
}
