package ro.dalvetec.ui.application;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;

import ro.dalvetec.basic.util.PlatformDetector;
import ro.dalvetec.ui.IconDisabler;
import ro.dalvetec.ui.hidpi.RetinaDetector;
import ro.dalvetec.ui.hidpi.RetinaIcon;
import ro.dalvetec.ui.tooltip.ToolTipFactory;

/**
 * A button that knows when the icon is generic and creates a suitable one
 */
public class IconAwareButton extends JButton {

  /**
   * The pressed icon was set on.
   */
  private boolean hasPressedIcon = false;

  /**
   * Pressed icon.
   */
  private Icon pressedIcon;


  /**
   * The disabled icon was set on.
   */
  private boolean hasDisabledIcon = false;

  /**
   * The disabled icon.
   */
  private Icon disabledIcon;

  /**
   * The disabled selected icon was set on.
   */
  private boolean hasDisabledSelectedIcon = false;

  /**
   * The disabled selected icon.
   */
  private Icon disabledSelectedIcon;

  /**
   *  Create a <code>IconAwareButton</code> with no text or icon.
   */
  public IconAwareButton() {
    installKeyBindings();
  }

  /**
   *  Create a <code>IconAwareButton</code> where properties are taken from
   * the <code>Action</code> supplied.
   *
   * @param  a  the <code>Action</code> used to specify the new button
   */
  public IconAwareButton(Action a) {
    super(a);
    installKeyBindings();
  }

  /**
   *  Creates a <code>IconAwareButton</code> with text.
   *
   * @param  text  the text of the button
   */
  public IconAwareButton(String text) {
    this(text, null);
  }

  /**
   *  Creates a <code>IconAwareButton</code> with an icon.
   *
   * @param  icon  the Icon image to display on the button
   */
  public IconAwareButton(Icon icon) {
    this(null, icon);
  }

  /**
   * Creates a <code>IconAwareButton</code> with initial text and an icon.
   *
   * @param  text  the text of the button
   * @param  icon  the Icon image to display on the button
   */
  public IconAwareButton(String text, Icon icon) {
    super(text, icon);
    installKeyBindings();
  }

  /**
   * Install key bindings
   */
  private final void installKeyBindings() {
    // Make button clickable using keyboard (on press and on release).
    if (!PlatformDetector.isMacOS()) {
      // On macOS Enter is left unbound. Elsewhere press and release are both mapped, so holding
      // Enter arms the button and releasing it fires the action.
      getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke("pressed ENTER"), "pressed");
      getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke("released ENTER"), "released");
    }
  }

  @Override
  public JToolTip createToolTip() {
    return ToolTipFactory.createToolTip(this);
  }

  @Override
  public void setIcon(Icon defaultIcon) {
    // Only a different icon drops the derived icons. Setting the same instance again keeps them.
    if (defaultIcon != this.getIcon()) {
      // generic disabled or pressed icons are no good anymore
      if (!hasDisabledIcon) {
        disabledIcon = null;
      }
      if (!hasPressedIcon) {
        // The derived pressed icon is only built on macOS, so it is only dropped there.
        if (PlatformDetector.isMacOS()) {
          pressedIcon = null;
        }
      }
    }

    super.setIcon(defaultIcon);
  }

  @Override
  public Icon getPressedIcon() {
    if (PlatformDetector.isMacOS()) {
      if (!hasPressedIcon) {
        // no custom icon set - paint our own if possible
        if (pressedIcon != null) {
          // The cached darkened icon is reused until setIcon changes the icon or setPressedIcon
          // installs a custom one.
          return pressedIcon;
        }
        Icon icon = getIcon();
        // Only an ImageIcon gives an image to darken. Any other icon type falls through to the
        // standard pressed icon.
        if (icon instanceof ImageIcon) {
          ImageProducer prod = ((ImageIcon)icon).getImage().getSource();
          ImageFilter filter = new DarkenImageFilter();
          FilteredImageSource filteredSrc = new FilteredImageSource(prod, filter);
          Image res = Toolkit.getDefaultToolkit().createImage(filteredSrc);
          // The darkened copy of a RetinaIcon stays a RetinaIcon on a Retina display, built with
          // the display's icon scaling factor.
          if ((icon instanceof RetinaIcon)
              && RetinaDetector.getInstance().isRetina()) {
            pressedIcon = new RetinaIcon(res, RetinaDetector.getInstance().getIconScalingFactor());
          } else {
            pressedIcon = new ImageIcon(res);
          }
          // The old value is null, so listeners are always notified of the newly built icon.
          firePropertyChange("pressedIcon", null, pressedIcon);
          return pressedIcon;
        }
      }
    }
    return super.getPressedIcon();
  }

  @Override
  public void setPressedIcon(Icon pressedIcon) {
    // A null argument returns to the derived icon. A non-null one also clears the cached derived
    // icon, so it is rebuilt if the custom icon is removed later.
    this.hasPressedIcon = pressedIcon != null;
    if (pressedIcon != null) {
      this.pressedIcon = null;
    }
    super.setPressedIcon(pressedIcon);
  }

  @Override
  public void setSelectedIcon(Icon selectedIcon) {
    // A derived disabled selected icon is only discarded when the selected icon actually changes.
    if (!hasDisabledSelectedIcon) {
      if (selectedIcon != getSelectedIcon()) {
        disabledSelectedIcon = null;
      }
    }
    super.setSelectedIcon(selectedIcon);
  }

  @Override
  public Icon getDisabledIcon() {
    if (!hasDisabledIcon) {
      // no custom icon set - paint our own
      if (disabledIcon == null) {
        // Built lazily from the current icon. If the result is null, no event fires and the next
        // call tries again.
        disabledIcon = IconDisabler.createDisabledIcon(getIcon());
        if (disabledIcon != null) {
          firePropertyChange("disabledIcon", null, disabledIcon);
        }
      }
      return disabledIcon;
    }
    return super.getDisabledIcon();
  }

  @Override
  public void setDisabledIcon(Icon disabledIcon) {
    this.hasDisabledIcon = disabledIcon != null;
    if (disabledIcon != null) {
      this.disabledIcon = null;
    }
    super.setDisabledIcon(disabledIcon);
  }

  @Override
  public Icon getDisabledSelectedIcon() {
    if (!hasDisabledSelectedIcon) {
      // no custom icon set - paint our own
      if (disabledSelectedIcon == null) {
        if (getSelectedIcon() == null) {
          // With no selected icon, the derived disabled icon is reused and nothing is cached here.
          return getDisabledIcon();
        } else {
          disabledSelectedIcon = IconDisabler.createDisabledIcon(getSelectedIcon());
        }
      }
      return disabledSelectedIcon;
    }

    return super.getDisabledSelectedIcon();
  }

  @Override
  public void setDisabledSelectedIcon(Icon disabledSelectedIcon) {
    this.hasDisabledSelectedIcon = disabledSelectedIcon != null;
    if (disabledSelectedIcon != null) {
      this.disabledSelectedIcon = null;
    }
    super.setDisabledSelectedIcon(disabledSelectedIcon);
  }

  @Override
  protected String paramString() {
    StringBuilder sb = new StringBuilder(super.paramString());
    sb.append(",")
      .append("ourDisabledIcon=").append(disabledIcon != null ? disabledIcon.toString() : "")
      .append(",")
      .append("ourDisabledSelectedIcon=").append(disabledSelectedIcon != null ? disabledSelectedIcon.toString() : "")
      .append(",")
      .append("ourPressedIcon=").append(pressedIcon != null ? pressedIcon.toString() : "");
    return sb.toString();
  }
}
