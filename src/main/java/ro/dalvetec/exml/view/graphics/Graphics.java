package ro.dalvetec.exml.view.graphics;

/**
 * What the views draw with: colors, shapes and text, independent of the windowing toolkit.
 */
public interface Graphics {

  /** @param color The color shapes are filled with. */
  void setFillColor(Color color);

  /** @param color The color outlines and text are drawn with. */
  void setDrawColor(Color color);

  /** Fills a rectangle. @param x Left. @param y Top. @param width Width. @param height Height. */
  void fillRect(int x, int y, int width, int height);

  /** Draws the outline of a rectangle. @param x Left. @param y Top. @param width Width. @param height Height. */
  void drawRect(int x, int y, int width, int height);

  /** Fills a polygon. @param xPoints The x coordinates. @param yPoints The y coordinates. @param nPoints The number of points. */
  void fillPolygon(int[] xPoints, int[] yPoints, int nPoints);

  /** Draws the outline of a polygon. @param xPoints The x coordinates. @param yPoints The y coordinates. @param nPoints The number of points. */
  void drawPolygon(int[] xPoints, int[] yPoints, int nPoints);

  /** Draws text. @param text The text. @param x Left. @param y The baseline. */
  void drawString(String text, int x, int y);

  /** @return The antialiasing setting, to restore with {@link #setAntialiasing(Object)}. */
  Object getAntialiasing();

  /** @param antialiasing A setting returned by {@link #getAntialiasing()}. */
  void setAntialiasing(Object antialiasing);

  /** Turns antialiasing on. */
  void activateAntialiasing();
}
