package ro.dalvetec.ui.application;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import ro.dalvetec.basic.util.LFDetector;
import ro.dalvetec.basic.util.PlatformDetector;
import ro.dalvetec.ui.theme.AppearanceDetector;
import ro.dalvetec.ui.theme.ThemeManager;

/** 
 * Paints the selection in widgets with custom color schemes.
 * A high contrast scheme or a default one is used, depending on the current appearance.
 */
public abstract class ThemedSelectionPainter{
  
  /**
   * The current active scheme: a high contrast or a 
   * default one.
   */
  private ColorScheme delegate;
  
  /**
   * Constructor
   */
  public ThemedSelectionPainter(){
    // The scheme is chosen once, here. A later theme change is not seen unless setDelegate is
    // called. The same test is repeated in paintBoxWithBorder to choose between the rounded
    // gradient style and the flat style.
    if((AppearanceDetector.isDarkTheme() && !ThemeManager.getInstance().isHighContrastTheme())
        || (AppearanceDetector.isLightTheme() && PlatformDetector.isWin()&& !PlatformDetector.isWin8OrLater())){
      // Use a high contrast scheme for these appearances.
      delegate = new HighContrastColorScheme(); 
    }else{
      delegate = new DefaultColorScheme();
    }
  }
  
  /**
   * Paint a selection box, including its border.
   *
   * @param g                   Graphical context.
   * @param x                   X position of the upper left corner of the element 
   *                            that will be repainted.
   * @param y                   Y position of the upper left corner of the element 
   *                            that will be repainted.
   * @param width               Width of the element that will be repainted.
   * @param height              Height of the element that will be repainted.
   */
  public void paintBox( Graphics g, int x, int y, int width, int height){
    // The border is always included.
    paintBoxWithBorder( g, x, y, width, height, true);
  }
  
  /**
   * Paint a focused selection box. Only painted with the Windows look and feel on Vista or later.
   * @param g Graphical context.
   * @param x X position
   * @param y Y position
   * @param width Width
   * @param height Height
   * @param paintBorder If true the border is painted.
   */
  public void paintBoxWithBorder( Graphics g, int x, int y, int width, int height, boolean paintBorder) {
    // Outside the Windows look and feel on Vista or later this method paints nothing at all, not
    // even a fill.
    if( LFDetector.isWindowsLF() && PlatformDetector.isWinVistaOrLater()){
      //Windows look and feel

      final Graphics2D g2 = (Graphics2D)g;

      //backup classic color
      final Color classicColor = g2.getColor();
      
      //remember the old rendering hint
      final Object oldHint = g2.getRenderingHint( RenderingHints.KEY_ANTIALIASING);
      
      // This branch reads the scheme through getDelegate(), while the flat branch reads the field
      // directly, so an overriding getDelegate only affects this branch.
      if((AppearanceDetector.isDarkTheme() && !ThemeManager.getInstance().isHighContrastTheme())
          || (AppearanceDetector.isLightTheme() && PlatformDetector.isWin() && !PlatformDetector.isWin8OrLater())){
        try{
          g2.setRenderingHint(
              RenderingHints.KEY_ANTIALIASING, 
              RenderingHints.VALUE_ANTIALIAS_ON);
  
          final int rectangularCurveSize = 6;
  
          final int curveSize = rectangularCurveSize;
  
          int externalX = x;
          int externalY = y;
          // drawRoundRect covers width + 1 by height + 1 pixels, so one is subtracted to stay
          // inside the cell. For example, width 100 covers columns x to x + 99.
          int externalWidth = width - 1;
          int externalHeight = height - 1;
          int externalCurve = rectangularCurveSize - 2;
          if(paintBorder){
            // Paint the external border
            g2.setColor( getDelegate().getSelectionColor( isActive()));
            // The arc width is 6 and the arc height is 4, so the outer corners are not circular.
            g2.drawRoundRect(externalX, externalY, externalWidth,externalHeight, curveSize, externalCurve);
          }
  
          // The inner border is inset one pixel on each side. With width 100, the outer outline
          // spans x to x + 99 and the inner one spans x + 1 to x + 98.
          int internalX = externalX + 1;
          int internalY = externalY + 1;
          int internalWidth = externalWidth - 2;
          int internalHeight = externalHeight - 2;
          int internalCurve = rectangularCurveSize - 2;
          if(paintBorder){
            // Set the color to paint the selection border
            g2.setColor( getDelegate().getBorderColor( isActive()));      
  
            g2.drawRoundRect( internalX, internalY, internalWidth, internalHeight, internalCurve, internalCurve);
          }
  
          int fillX = x;
          int fillY = y;
          int fillWidth = width ;
          int fillHeight = height;
  
          // Without a border the fill spans the full width but is still inset 2 pixels vertically.
          // For example, height 20 fills rows y + 2 to y + 17.
          if(paintBorder){
            fillX += 2;
            fillWidth -= 4;
          }
          fillY += 2;
          fillHeight -= 4;
          
          // A vertical gradient
          int firstGradStartX = fillX + (fillWidth/2);
          int firstGradStartY = fillY;
          int firstGradEndX = fillX + (fillWidth/2);
          int firstGradEndY = fillY + fillHeight;
          // The fill color is the gradient's top color and the only color for a flat fill. If it
          // is null, nothing is filled at all.
          Color fillFirstGradColor1 = getDelegate().getFillColor( isActive());
          Color fillFirstGradColor2 = getDelegate().getBackgroundColor( isActive());
          if( fillFirstGradColor1 != null && fillFirstGradColor2 != null){
            g2.setPaint( new GradientPaint(  firstGradStartX, firstGradStartY, fillFirstGradColor1,
                firstGradEndX, firstGradEndY, fillFirstGradColor2, false));
            // Paint the fill area with the gradient
            g2.fillRect( fillX, fillY, fillWidth, fillHeight);
          } else if (fillFirstGradColor1 != null) {
            // Fill the whole area with a single color
            g.setColor(fillFirstGradColor1);
            // This fills the whole cell, ignoring the insets, so it covers any borders already
            // drawn above.
            g.fillRect(x, y, width, height);
          }
  
          if(paintBorder){
            //paint the white corners
            Color whiteColor = Color.white;
            // The corners are set after the fill, so they are always white whatever the scheme's
            // colors are.
            g2.setColor( whiteColor); 
            //(x,y) is used for whole borders.
            g2.drawLine(x,y,x,y);
            g2.drawLine(x+width-1,y,x+width-1,y);
            g2.drawLine(x,y+height-1,x,y+height-1);
            g2.drawLine(x+width-1,y+height-1,x+width-1,y+height-1);
          }
        } finally{
          //restore the color
          g2.setColor(classicColor);
          
          //restore the rendering hint
          g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldHint);
        }
      } else {
        // Most OSes
        try {
          // On this path only the color changes, so only the color is restored in the finally
          // block.
          g.setColor(delegate.getFillColor( isActive()));
          g.fillRect(x, y, width, height);
          if(paintBorder){
            final Color selectionColor = delegate.getSelectionColor( isActive());
            if(selectionColor != null) {
              g.setColor(selectionColor);
              // drawRect also covers width + 1 pixels, hence the minus one.
              g.drawRect(x, y, width - 1, height - 1);
            }
          }
        } finally {
          g.setColor(classicColor);
        }
      }
    }
  }
  
 
  
  /**
   * Method that will tell if the thing whose selection status is painted is active or not.
   * @return True if the thing will be painted with selection in the moment of painting.
   */
  protected abstract boolean isActive();

  /**
   * @return Return the delegate color scheme.
   */
  public ColorScheme getDelegate() {
    return delegate;
  }
  
  /**
   * Sets the delegate color scheme.
   */
  public void setDelegate(ColorScheme colorScheme) {
    // Must not be null, because painting dereferences the delegate.
    delegate = colorScheme;
  }
  
  
}
