package ro.dalvetec.ui.application;

import com.jidesoft.utils.ColorUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JPasswordField;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;
import javax.swing.text.Document;

import ro.dalvetec.basic.util.PlatformDetector;
import ro.dalvetec.ui.theme.AppearanceDetector;
import ro.dalvetec.ui.theme.ColorConverter;
import ro.dalvetec.ui.theme.ColorScheme;

/**
 * A themed password field.
 *
 */
@SuppressWarnings("serial")
public class ThemedPasswordField extends JPasswordField {
  
  /**
   * -1 means the preferred width is not capped.
   */
  private int maxWidth = -1;

  /**
   * Constructor.
   */
  public ThemedPasswordField() {
    this(null, null, 0);
  }

  /**
   * Constructor.
   * 
   * @param text The text.
   */
  public ThemedPasswordField(String text) {
    this(null, text, 0);
  }

  /**
   * Constructor.
   * 
   * @param columns The columns.
   */
  public ThemedPasswordField(int columns) {
    this(null, null, columns);
  }

  /**
   * Constructor.
   * 
   * @param text The text.
   * @param columns The columns.
   */
  public ThemedPasswordField(String text, int columns) {
    this(null, text, columns);
  }

  /**
   * Constructor.
   * 
   * @param doc The document.
   * @param txt The texts.
   * @param columns The columns.
   */
  public ThemedPasswordField(Document doc, String txt, int columns) {
    super(doc, txt, columns);
  }
  
  @Override
  public Dimension getPreferredSize() {
    Dimension superPreferredSize = super.getPreferredSize();
    // The cap only narrows the preferred width and leaves the height alone: a preferred width of
    // 300 with maxWidth 200 gives 200, while 150 stays 150.
    if (maxWidth != -1 && superPreferredSize.width > maxWidth) {
      // Cap the preferred width at the maximum width
      superPreferredSize.width = maxWidth;
    }
    return superPreferredSize;
  }
  
  public void setMaxWidth(int maxWidth) {
    this.maxWidth = maxWidth;
  }
  
  public int getMaxWidth() {
    return maxWidth;
  }
  
  @Override
  public Color getBackground() {
    Color superBg = super.getBackground();
    // Backgrounds coming from the look and feel (ColorUIResource) are returned unchanged. The
    // derived color is wrapped as a ColorUIResource and is created anew on every call.
    if (!(superBg instanceof ColorUIResource) && 
        (!isEnabled() || !isEditable())) {
      // If a disabled or a read-only text field doesn't have a Color UIResource
      // back-ground instance, derive a color from it.
      superBg = new ColorUIResource(ColorUtils.getDerivedColor(superBg, 0.47f));
    }
    return superBg;
  }

  /**
   * Sets the {@link Border}. Unless the default borders apply, a line border (or,
   * on macOS and Linux, some other borders) is replaced by a compound border having
   * the theme's appropriate color.
   *
   * @param item The new border.
   */
  public void setBorder(Border item) {
    // The condition reduces to: default borders are enabled and themed borders are not forced.
    if (AppearanceDetector.isDefaultBorderEnabled() &&
        (!AppearanceDetector.isDefaultBorderEnabled() || !AppearanceDetector.isThemedBorderForced())) {
      // Default border
      super.setBorder(item);
      return;
    }
    
    ColorScheme scheme = AppearanceDetector.getColorScheme();
    // Without a color scheme there is no theme border color, so the given border is kept.
    if (scheme == null) {
      super.setBorder(item);
      return;
    }
    
    Color c = ColorConverter.toColor(scheme.getBorderColor());
    
    boolean isEmptyBorder = item instanceof EmptyBorder;
    boolean isCompoundBorder = item instanceof BorderUIResource.CompoundBorderUIResource;
    
    // Replaced borders are: any LineBorder that is not a look-and-feel resource; on macOS anything
    // but an EmptyBorder or a compound UI resource; on Linux any CompoundBorder.
    if ((item instanceof LineBorder && 
            !(item instanceof BorderUIResource.LineBorderUIResource)) ||
        (PlatformDetector.isMacOS() && 
            !isEmptyBorder &&
            !isCompoundBorder) ||
        (PlatformDetector.isLinux() && 
            item instanceof CompoundBorder)) {
      Insets itemInsets = null;
      if (item instanceof LineBorder) {
        itemInsets = ((LineBorder) item).getBorderInsets(this);
      }
      Border insideBorder = null;
      
      Insets margin = getMargin();
      // The padding is the line insets plus 1 on each side, so a 1-pixel LineBorder gives 2 pixels
      // of padding.
      if (itemInsets != null) {
        final int plus = 1;
        insideBorder = BorderUtil.createEmptyBorder(
            itemInsets.top + plus, 
            itemInsets.left + plus, 
            itemInsets.bottom + plus, 
            itemInsets.right + plus);
      } else if (margin != null) {
        insideBorder = BorderUtil.createEmptyBorder(
            margin.top, margin.left, margin.bottom, margin.right);
      } else {
        insideBorder = BorderUtil.createEmptyBorder(2, 2, 2, 2);
      }
      
      // Since the result is a CompoundBorderUIResource, on macOS setting it again leaves it
      // unwrapped.
      super.setBorder(new BorderUIResource.CompoundBorderUIResource(BorderUtil.createLineBorder(c), insideBorder));
    } else {
      super.setBorder(item);
    }
  }
}
