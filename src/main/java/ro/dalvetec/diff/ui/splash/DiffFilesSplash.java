/*
 * Supplies the splash screen settings for the file comparison. It differs from the directory
 * comparison splash only in its image and its bar color, which the shadow color repeats; the
 * bounds and text values are identical.
 */
package ro.dalvetec.diff.ui.splash;

import ro.dalvetec.ui.application.SplashScreenInfo;

public class DiffFilesSplash  extends  SplashScreenInfo{

    @Override
    public String getImagePath() {
      return "/images/SplashScreenDiffFiles.png";
    }

    @Override
    public int[] getProgressBarBounds() {
        return new int[]{28, 250, 459, 3};
    }

    @Override
    public int[] getProgressBarColor() {
        return new int[]{215, 226, 198};
    }

    @Override
    public int[] getProgressBarShadowColor() {
        return new int[]{215, 226, 198};
    }

    @Override
    public int[] getTextBounds() {
        return new int[]{38, 242};
    }

    @Override
    public int[] getTextColor() {
        return new int[]{255, 255, 255, 210};
    }

}
