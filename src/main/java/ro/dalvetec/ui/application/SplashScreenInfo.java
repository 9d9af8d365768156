package ro.dalvetec.ui.application;

/**
 * The look of the splash screen of a program: its image and where and in which colors the
 * progress bar and text are drawn on it.
 */
public abstract class SplashScreenInfo {

  /**
   * @return The resource path of the image.
   */
  public abstract String getImagePath();

  /**
   * @return The bounds of the progress bar: x, y, width, height.
   */
  public abstract int[] getProgressBarBounds();

  /**
   * @return The color of the progress bar: red, green, blue.
   */
  public abstract int[] getProgressBarColor();

  /**
   * @return The color of the shadow of the progress bar: red, green, blue.
   */
  public abstract int[] getProgressBarShadowColor();

  /**
   * @return The position of the progress text: x, y.
   */
  public abstract int[] getTextBounds();

  /**
   * @return The color of the progress text: red, green, blue, alpha.
   */
  public abstract int[] getTextColor();
}
