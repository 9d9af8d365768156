package ro.dalvetec.ui.application;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the title of a default button readable on macOS.
 * <p>
 * Listens for window events and, for the default button of the window's root pane,
 * sets a contrast foreground (white or black, chosen from the luminance of the painted
 * button background) while the button is the default one in an active window and is
 * not armed and pressed. Otherwise the original foreground is restored.
 */
public class MacDefaultButtonTitleFix implements AWTEventListener {

  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(MacDefaultButtonTitleFix.class.getName());

  /**
   * Title color used when the sampled button background is dark.
   */
  private static final Color lightColor = Color.WHITE;

  /**
   * Title color used when the sampled button background is bright.
   */
  private static final Color darkColor = Color.BLACK;

  /**
   * Luminance threshold (0..255) below which the background is considered
   * dark and {@link #lightColor} is used as the title color.
   */
  private static final double luminanceThreshold = 140.0;

  /**
   * Contrast color computed from the first usable background sample.
   */
  private static Color cachedTextColor;

  /**
   * Buttons already wired up with a {@link javax.swing.event.ChangeListener}.
   * A weak set is used so that buttons can be garbage-collected.
   */
  private static final Set<JButton> processedButtons =
      Collections.synchronizedSet(
          java.util.Collections.newSetFromMap(new WeakHashMap<JButton, Boolean>()));

  /**
   * Original foreground of each tracked default button, restored when the button
   * leaves the active state.
   */
  private static final Map<JButton, Color> originalForegrounds =
      Collections.synchronizedMap(new WeakHashMap<JButton, Color>());

  /**
   * Flag ensuring {@link #install()} is idempotent.
   */
  private static boolean installed;

  /**
   * Installs the workaround as a JVM-wide AWT event listener. Safe to call
   * multiple times.
   */
  public static synchronized void install() {
    // Synchronized, so concurrent callers register the listener only once.
    if (installed) {
      return;
    }
    try {
      Toolkit.getDefaultToolkit().addAWTEventListener(
          new MacDefaultButtonTitleFix(), AWTEvent.WINDOW_EVENT_MASK);
      // Set only after registration succeeds, so a failed attempt can be retried by a later call.
      installed = true;
    } catch (Throwable t) {
      logger.warn("Could not install the macOS default-button title fix: " + t.getMessage(), t);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void eventDispatched(AWTEvent event) {
    if (!(event instanceof WindowEvent)) {
      return;
    }
    final int id = event.getID();
    // Only window activation, opening and deactivation are of interest.
    if (id != WindowEvent.WINDOW_ACTIVATED
        && id != WindowEvent.WINDOW_OPENED
        && id != WindowEvent.WINDOW_DEACTIVATED) {
      return;
    }
    Object src = ((WindowEvent) event).getWindow();
    if (!(src instanceof RootPaneContainer)) {
      return;
    }
    JRootPane rootPane = ((RootPaneContainer) src).getRootPane();
    if (rootPane == null) {
      return;
    }
    JButton defaultButton = rootPane.getDefaultButton();
    if (defaultButton == null) {
      return;
    }
    // Tracking comes first, so the original foreground is recorded before updateForeground can
    // overwrite it.
    trackButton(defaultButton);
    updateForeground(defaultButton);
  }

  /**
   * Remembers the original foreground of the button and adds a listener on its model
   * so that every state change updates the foreground.
   */
  private static void trackButton(final JButton button) {
    // add returns false for a button already tracked, so each model gets only one listener.
    if (!processedButtons.add(button)) {
      return;
    }
    originalForegrounds.put(button, button.getForeground());
    ButtonModel model = button.getModel();
    if (model == null) {
      return;
    }
    model.addChangeListener(new javax.swing.event.ChangeListener() {
      @Override
      public void stateChanged(javax.swing.event.ChangeEvent e) {
        updateForeground(button);
      }
    });
  }

  /**
   * Applies the contrast color when the default button is active, the original
   * color otherwise.
   */
  private static void updateForeground(JButton button) {
    Color target;
    // A tracked button that is no longer the default one gets its original foreground back through
    // its listener.
    boolean activeButton = button.isDefaultButton() && isDefaultButtonActive(button);
    if (activeButton) {
      target = pickContrastColor(button);
    } else {
      target = originalForegrounds.get(button);
    }
    // Nothing is changed when no foreground was recorded for the button.
    if (target == null) {
      return;
    }
    // Skips setForeground when the color is already right, since every model change comes through
    // here.
    if (!target.equals(button.getForeground())) {
      button.setForeground(target);
    }
  }

  /**
   * A default button is considered active when its window is active and its model
   * is not both armed and pressed.
   */
  private static boolean isDefaultButtonActive(JButton button) {
    Window window = SwingUtilities.getWindowAncestor(button);
    if (window == null || !window.isActive()) {
      return false;
    }
    ButtonModel model = button.getModel();
    // A button without a model counts as active.
    return model == null || !(model.isArmed() && model.isPressed());
  }

  /**
   * Chooses the title color from the luminance of the painted button background.
   * The result is cached once a usable sample was obtained.
   */
  private static Color pickContrastColor(JButton button) {
    // The cache is static, so one color, from the first usable sample, serves every button in the
    // JVM.
    if (cachedTextColor != null) {
      return cachedTextColor;
    }
    double backingLuminance = sampleBackgroundLuminance(button);
    if (backingLuminance < 0) {
      // No usable sample yet: don't cache, so a later event can sample again.
      return lightColor;
    }
    // For example, a luminance of 100 gives white and 200 gives black.
    cachedTextColor = backingLuminance < luminanceThreshold ? lightColor : darkColor;
    return cachedTextColor;
  }

  /**
   * Paints the button into an offscreen image and returns the median perceptual
   * luminance (0..255) of the samples taken at 1/8, 1/4, 3/4 and 7/8 of the width,
   * at half the height. Returns a negative value when the button is too small or no
   * sample is usable.
   */
  private static double sampleBackgroundLuminance(JButton button) {
    final int w = button.getWidth();
    final int h = button.getHeight();
    // The button must be wider than 8 and taller than 6 pixels before it is sampled.
    if (w <= 8 || h <= 6) {
      return -1;
    }
    try {
      BufferedImage surface = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = surface.createGraphics();
      try {
        button.paint(g);
      } finally {
        g.dispose();
      }
      int y = h / 2;
      int[] sampleXs = {w / 8, w / 4, 3 * w / 4, 7 * w / 8};
      double[] luminances = new double[sampleXs.length];
      int count = 0;
      for (int x : sampleXs) {
        if (x < 0 || x >= w) {
          continue;
        }
        int rgb = surface.getRGB(x, y);
        // Skip fully transparent pixels
        if ((rgb >>> 24) == 0) {
          continue;
        }
        // The alpha is ignored, so a half-transparent pixel counts with its full RGB values.
        final Color color = new Color(rgb, false);
        // The weights add up to 1, so the result stays within 0..255; pure blue (0, 0, 255) gives
        // about 29.1.
        luminances[count++] = 0.299 * color.getRed()
            + 0.587 * color.getGreen()
            + 0.114 * color.getBlue();
      }
      if (count == 0) {
        return -1;
      }
      Arrays.sort(luminances, 0, count);
      // With four samples this picks index 2, the upper middle; with three, the middle one.
      return luminances[count / 2];
    } catch (Throwable t) {
      logger.debug("Could not sample default-button background", t);
      // Any failure while painting or sampling counts as no usable sample, so the color is not
      // cached.
      return -1;
    }
  }

}
