package ro.dalvetec.ui.theme;

import java.awt.Color;
import java.util.List;

import javax.swing.plaf.ColorUIResource;

import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.view.graphics.GraphicsColors;
import ro.dalvetec.options.AlternateDefaultOptionsProvider;
import ro.dalvetec.options.DefaultableOptionsProvider;
import ro.dalvetec.options.OptionValues;

/**
 * Convert custom colors to AWT colors and back
 */
public class ColorConverter {

  /**
   * Convert a RGB array to an AWT color
   * @param rgb RGB array
   * @return AWT color
   */
  public static Color fromRgbArray(
      int[] rgb) {
    // Needs at least three entries, each in 0–255; Color throws IllegalArgumentException
    // otherwise. Extra entries are ignored.
    return new Color(rgb[0], rgb[1], rgb[2]);
  }

  /**
   * Convert the application color to an AWT Color
   * @param color Application color
   * @return Current Awt Color
   */
  public static Color toAwtColor(ro.dalvetec.exml.view.graphics.Color color) {
    // Only red, green and blue are copied, so the result is opaque.
    return new Color(color.getRed(), color.getGreen(), color.getBlue());
  }

  /**
   * Convert the application color to an AWT ColorUIResource
   * @param color Application color
   * @return AWT color as ColorUIResource
   */
  public static ColorUIResource toColorUIResource(ro.dalvetec.exml.view.graphics.Color color) {
    return new ColorUIResource(color.getRed(), color.getGreen(), color.getBlue());
  }

  /**
   * Converts a theme colour given as an RGB array (red, green, blue).
   *
   * @param rgb The RGB array.
   * @return The colour.
   */
  public static Color toColor(int[] rgb) {
    return fromRgbArray(rgb);
  }

  /**
   * Converts a scheme colour.
   *
   * @param color The scheme colour.
   * @return The colour.
   */
  public static Color toColor(ro.dalvetec.exml.view.graphics.Color color) {
    return toAwtColor(color);
  }

  /**
   * Converts a theme colour given as an RGB array (red, green, blue).
   *
   * @param rgb The RGB array.
   * @return The colour.
   */
  public static Color toAwtColor(int[] rgb) {
    return fromRgbArray(rgb);
  }

  /**
   * Converts a theme colour given as an RGB array (red, green, blue) to a look and feel resource.
   *
   * @param rgb The RGB array.
   * @return The colour resource.
   */
  public static ColorUIResource toColorUIResource(int[] rgb) {
    return new ColorUIResource(rgb[0], rgb[1], rgb[2]);
  }

  /**
   * Get the editor background color, linked to the current custom skin
   * @return Editor background color
   */
  public static Color getEditorBackgroundColor() {
    Color editorBackgroundColor = null;
    // Precedence is an explicit editor option first, then the scheme background. The built-in
    // default is used only when no scheme is current.
    ro.dalvetec.ui.theme.ColorScheme colorScheme = ro.dalvetec.ui.theme.AppearanceDetector.getCurrentScheme();
    if (colorScheme != null) {
      try {
        // Search for the editor background color option
        final Options options = Options.getInstance();
        final String propertyValue = options.getStringProperty("editor.background-color");
        final List<AlternateDefaultOptionsProvider> alternateDefaultOptionsProviders =
            options.getAlternateDefaultOptionsProviders();
        // With alternate defaults, the option counts only if it differs from a provider's default.
        // The loop keeps going, so the last differing provider decides.
        if (alternateDefaultOptionsProviders != null
            && !alternateDefaultOptionsProviders.isEmpty()) {
          // Compare the option value with the alternate defaults
          for (AlternateDefaultOptionsProvider provider : alternateDefaultOptionsProviders) {
            if (provider instanceof DefaultableOptionsProvider
                && provider.supportsOption("editor.background-color")) {
              final Object valueProperty =
                  ((DefaultableOptionsProvider)provider).getOption("editor.background-color", Object.class);
              if (propertyValue != null
                  && valueProperty != null
                  && !OptionValues.valuesEqual(valueProperty, propertyValue)) {
                // The option value differs from the alternate default, use it
                editorBackgroundColor = GraphicsColors.colorFromName(propertyValue);
                // Go on  in case we had another default in the list.
              }
            }
          }
        } else {
          // Without alternate defaults, the option is compared to the plain option default.
          final Object defaultValue = options.getDefaults().getObject("editor.background-color", Object.class);
          if (defaultValue != null && !OptionValues.valuesEqual(defaultValue, propertyValue)) {
            editorBackgroundColor = GraphicsColors.colorFromName(propertyValue);
          }
        }
      } catch (ro.dalvetec.basic.util.NumberFormatException e) {
      }
      // Also reached when parsing the option fails, which falls back to the scheme background.
      if (editorBackgroundColor == null) {
        editorBackgroundColor = ColorConverter.toAwtColor(colorScheme.getBackground());
      }
    }
    // Reached only when no color scheme is current.
    if (editorBackgroundColor == null) {
      editorBackgroundColor = GraphicsColors.getDefaultColor("editor.background-color");
    }
    return editorBackgroundColor;
  }
}
