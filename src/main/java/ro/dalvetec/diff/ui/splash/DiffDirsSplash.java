/*
 * Supplies the splash screen settings for the directory comparison: a classpath image path plus
 * fixed integer arrays for the progress bar and status text. Each getter builds a new array on
 * every call, so a caller changing one cannot affect later calls.
 */
package ro.dalvetec.diff.ui.splash;

import ro.dalvetec.ui.application.SplashScreenInfo;

/**
 * Splash image.
 */
public class DiffDirsSplash extends SplashScreenInfo {
    
    /**
     * @see ro.dalvetec.ui.application.SplashScreenInfo#getImagePath()
     */
    @Override
    public String getImagePath() {
      return "/images/SplashScreenDiffDirs.png";
    }
    
    /**
     * @see ro.dalvetec.ui.application.SplashScreenInfo#getProgressBarBounds()
     */
    @Override
    public int[] getProgressBarBounds() {
        // Same bounds as the file comparison splash.
        return new int[]{28, 250, 459, 3};
    }
    
    /**
     * @see ro.dalvetec.ui.application.SplashScreenInfo#getProgressBarColor()
     */
    @Override
    public int[] getProgressBarColor() {
        return new int[]{247, 225, 197};
    }
    
    /**
     * @see ro.dalvetec.ui.application.SplashScreenInfo#getProgressBarShadowColor()
     */
    @Override
    public int[] getProgressBarShadowColor() {
        // Repeats the progress bar color exactly, so bar and shadow match.
        return new int[]{247, 225, 197};
    }

    /**
     * @see ro.dalvetec.ui.application.SplashScreenInfo#getTextBounds()
     */
    @Override
    public int[] getTextBounds() {
        return new int[]{38, 242};
    }

    /**
     * @see ro.dalvetec.ui.application.SplashScreenInfo#getTextColor()
     */
    @Override
    public int[] getTextColor() {
        // Unlike the three-value bar colors, the text color has four values.
        return new int[]{255, 255, 255, 210};
    }

}
