/*
 * Supplies the Aqua look-and-feel UI for the highlighting text field. create picks a custom view
 * for enabled fields, and propertyChange rebuilds the view tree when the enabled state changes, so
 * that choice is made again. paintBackgroundSafely either leaves painting to Aqua or lets Aqua
 * paint and then draws a filled, outlined rounded rectangle over it.
 */
package ro.dalvetec.syntaxhighlight.textfield;

import com.apple.laf.AquaTextFieldUI;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.beans.PropertyChangeEvent;

import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.basic.util.PlatformDetector;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.options.OptionFontLoader;
import ro.dalvetec.ui.theme.AppearanceDetector;
import ro.dalvetec.ui.theme.ColorConverter;
import ro.dalvetec.ui.theme.ColorScheme;
import ro.dalvetec.ui.theme.ThemeManager;

/**
 * A Syntax Highlight specific AquaTextFieldUI.
 *
 */
@SkipObfuscate(classes=SkipLevel.NOT_SPECIFIED, fields=SkipLevel.NOT_SPECIFIED, methods=SkipLevel.PUBLIC)
public class SHAquaTextFieldUI extends AquaTextFieldUI {
  /**
   * @see com.apple.laf.AquaTextBoxUI#create(javax.swing.text.Element)
   */
  @Override
  public View create(final Element p_elem) {
    View result = null;
    
    // I18n
    Object i18nProp = p_elem.getDocument().getProperty("i18n");
    // An EnabledTextView is used only when the component is enabled and the document's "i18n"
    // property is not Boolean.TRUE; a missing property counts as not true, so disabled fields and
    // i18n documents get Aqua's own view.
    if(getComponent().isEnabled() && !Boolean.TRUE.equals(i18nProp)) {
      result = new EnabledTextView(p_elem);
    } else {
      result = super.create(p_elem);
    }
    
    return result;
  }

  @Override
  protected void propertyChange(PropertyChangeEvent p_evt) {
    super.propertyChange(p_evt);
    JTextComponent jTextComponent = getComponent();
    if(jTextComponent != null && "enabled".equals(p_evt.getPropertyName())){
      if (!jTextComponent.isEnabled()) {
        // Setting the caret to its own position moves the mark onto the dot, so a disabled field
        // keeps no selection.
        jTextComponent.setCaretPosition(jTextComponent.getCaretPosition());
      }
      // Recreates the view for the default root element, so the enabled check in create is
      // evaluated again.
      View rootView = getRootView(getComponent());
      setView(rootView.getViewFactory().create(getComponent().getDocument().getDefaultRootElement()));
    }
  }
  
  /**
   * @see com.apple.laf.AquaTextFieldUI#paintBackgroundSafely(java.awt.Graphics)
   */
  @Override
  protected void paintBackgroundSafely(Graphics p_g) {
    // Aqua alone paints when the appearance is dark without high contrast, or when either client
    // property is unset; the custom shape is drawn only in light or dark high-contrast mode with
    // both properties present.
    if(AppearanceDetector.isDarkAppearance() && !(AppearanceDetector.isDarkAppearance() && AppearanceDetector.isHighContrast()) || 
        getComponent().getClientProperty("JComponent.sizeVariant") == null ||
        getComponent().getClientProperty("JTextField.variant") == null) {
      super.paintBackgroundSafely(p_g);
    } else {
      delegate = null;
      super.paintBackgroundSafely(p_g);
      Graphics2D g2d = (Graphics2D)p_g;
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      Rectangle bounds = new Rectangle(getComponent().getSize());
      final int padding = 5;
      // With padding 5, a field 30 pixels high gives height 30 - 2 - 10 = 18, and the arc is 18 /
      // 2 + 1 = 10 on macOS 10.11 or later, or 18 / 2 + 10 = 19 otherwise.
      int height = bounds.height - 2 - (2 * padding);
      g2d.setColor(ColorConverter.fromRgbArray(ThemeManager.getInstance().getTextComponentsBackgroundColor()));
      int extraForBigSurRadius = PlatformDetector.isMacOS_10_11_orGreater() ? 1 : 10;
      g2d.fillRoundRect(bounds.x + padding, bounds.y + padding, bounds.width - (2 * padding), height, 
          (height / 2) + extraForBigSurRadius, (height / 2) + extraForBigSurRadius);
      ColorScheme colorScheme = AppearanceDetector.getColorScheme();
      // A color scheme's border color wins; otherwise the color comes from the
      // "ui.text.components.border.color" option.
      if(colorScheme != null) {
        g2d.setColor(ColorConverter.toAwtColor(colorScheme.getBorderColor()));        
      } else {
        OptionFontLoader fontLoader = new OptionFontLoader(Options.getInstance());
        g2d.setColor(fontLoader.getColor("ui.text.components.border.color"));
      }
      g2d.drawRoundRect(bounds.x + padding, bounds.y + padding, bounds.width - (2 * padding), height, 
          (height / 2) + extraForBigSurRadius, (height / 2) + extraForBigSurRadius);
    }
  }
}
