package ro.dalvetec.ui.application;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

import ro.dalvetec.basic.util.PlatformDetector;
import ro.dalvetec.ui.IconDisabler;
import ro.dalvetec.ui.hidpi.RetinaDetector;
import ro.dalvetec.ui.hidpi.RetinaIcon;

/**
 * A JToggleButton that computes its disabled, disabled-selected and (on macOS) pressed
 * icons from the base icons, rather than requiring the caller to set all the states.
 * <p/>
 * The computed icons are invalidated when the base icon (or the selected icon) changes
 * and are recomputed lazily. If a specialized icon is set explicitly, it is used as is.
 */
public class DerivedIconToggleButton extends JToggleButton {

  /**
   * Set to true if the caller explicitly set the pressed icon.
   */
  private boolean pressedIconSet;
  /**
   * Computed based on the base icon. Recomputed lazily after the base icon changed.
   */
  private Icon pressedIcon;

  /**
   * Set to true if the caller explicitly set the disabled icon.
   */
  private boolean disabledIconSet;
  /**
   * Computed based on the base icon. Recomputed lazily after the base icon changed.
   */
  private Icon disabledIcon;

  /**
   * Set to true if the caller explicitly set the disabled-selected icon.
   */
  private boolean disabledSelectedIconSet;
  /**
   * Computed based on the selected icon. Recomputed lazily after the selected icon changed.
   */
  private Icon disabledSelectedIcon;

  /**
   * Creates a toggle button with no image or text. The default button model is used.
   */
  public DerivedIconToggleButton() {
    super();
  }

  /**
   * Creates a toggle button with text.
   *
   * @param text The text of the toggle button.
   */
  public DerivedIconToggleButton(final String text) {
    this(text, null);
  }

  /**
   * Creates a toggle button with text and a specified initial state but no icon.
   *
   * @param text     Text of the toggle button.
   * @param selected Initial selection state of the toggle button.
   */
  public DerivedIconToggleButton(final String text, boolean selected) {
    this(text, null, selected);
  }

  /**
   * Creates a toggle button with an icon but no text.
   *
   * @param icon The icon for the toggle button.
   */
  public DerivedIconToggleButton(final Icon icon) {
    this(null, icon);
  }

  /**
   * Creates a toggle button with an icon and a specified initial state but no text.
   *
   * @param icon     The icon for the toggle button.
   * @param selected Initial selection state of the toggle button.
   */
  public DerivedIconToggleButton(final Icon icon, boolean selected) {
    this(null, icon, selected);
  }

  /**
   * Creates a toggle button with text and an icon.
   *
   * @param text Text of the button.
   * @param icon The icon for the button.
   */
  public DerivedIconToggleButton(final String text, final Icon icon) {
    super(text, icon);
  }

  /**
   * Creates a toggle button with text, an icon, and a specified initial state.
   *
   * @param text     The text of the toggle button.
   * @param icon     The icon for the toggle button.
   * @param selected Initial selection state of the toggle button.
   */
  public DerivedIconToggleButton(final String text, final Icon icon, final boolean selected) {
    super(text, icon, selected);
  }

  public DerivedIconToggleButton(final Action a) {
    super(a);
  }

  /**
   * Overridden to invalidate the computed icons if the base icon changed.
   * The computed icons will be lazily recomputed as needed.
   *
   * @param icon The icon to set.
   */
  @Override
  public void setIcon(final Icon icon){

    // Only a different icon instance invalidates the computed icons; setting the same instance
    // again keeps them. Icons set explicitly are never dropped here.
    if (icon != getIcon()) {
      if (!disabledIconSet) {
        disabledIcon = null;
      }
      // The pressed icon is computed only on macOS, so it only needs clearing there.
      if (!pressedIconSet && PlatformDetector.isMacOS()) {
        pressedIcon = null;
      }
    }
    super.setIcon(icon);
  }

  /**
   * On macOS, when the pressed icon was not set explicitly and the base icon is an
   * image icon, a pressed icon is computed by filtering the base icon's image.
   *
   * @return The pressed icon.
   */
  @Override
  public Icon getPressedIcon() {

    // Computes only when no pressed icon was set explicitly and none is cached yet. A base icon
    // that is not an ImageIcon is never filtered, so the superclass value is returned.
    if (PlatformDetector.isMacOS() && !pressedIconSet && pressedIcon != null) {
      return pressedIcon;
    }
    if (PlatformDetector.isMacOS() && !pressedIconSet && pressedIcon == null) {
      Icon icon = getIcon();
      if (icon instanceof ImageIcon imageIcon) {
        ImageFilter imageFilter = new DarkenImageFilter();
        ImageProducer imageProducer =
            new FilteredImageSource(imageIcon.getImage().getSource(), imageFilter);
        Image pressedImage = Toolkit.getDefaultToolkit().createImage(imageProducer);
        // The scaling factor is kept only for a RetinaIcon on a retina display; otherwise a plain
        // ImageIcon of the darkened image is used.
        if (icon instanceof RetinaIcon && RetinaDetector.getInstance().isRetina()) {
          pressedIcon =
              new RetinaIcon(
                  pressedImage, RetinaDetector.getInstance().getIconScalingFactor());
        } else {
          pressedIcon = new ImageIcon(pressedImage);
        }
        // Announces the computed icon with a null old value, since the superclass never held it.
        firePropertyChange("pressedIcon", null, pressedIcon);
        return pressedIcon;
      }
    }
    return super.getPressedIcon();
  }

  /**
   * Overridden to remember whether the caller explicitly set the pressed icon.
   *
   * @param pressedIcon The pressed icon. If null, it will be computed here.
   */
  @Override
  public void setPressedIcon( final Icon pressedIcon){

    // Passing null clears the flag, so on macOS the next getPressedIcon computes an icon again.
    pressedIconSet = pressedIcon != null;
    if (pressedIconSet) {
      this.pressedIcon = null;
    }
    super.setPressedIcon(pressedIcon);
  }

  /**
   * Overridden to invalidate the computed disabled-selected icon if the selected icon
   * changed.
   *
   * @param icon The selected icon.
   */
  @Override
  public void setSelectedIcon( final Icon icon){

    // An explicitly set disabled-selected icon does not depend on the selected icon, so it is
    // kept.
    if (!disabledSelectedIconSet && icon != getSelectedIcon()) {
      disabledSelectedIcon = null;
    }
    super.setSelectedIcon(icon);
  }

  /**
   * Overridden to compute the disabled icon from the base icon, unless it was set
   * explicitly.
   *
   * @return The disabled icon.
   */
  @Override
  public Icon getDisabledIcon() {

    if (!disabledIconSet) {
      if (disabledIcon == null) {
        // If IconDisabler returns null, nothing is cached or fired, and the next call tries again.
        disabledIcon = IconDisabler.createDisabledIcon(getIcon());
        if (disabledIcon != null) {
          firePropertyChange("disabledIcon", null, disabledIcon);
        }
      }
      return disabledIcon;
    }
    return super.getDisabledIcon();
  }

  /**
   * Overridden to remember whether the caller explicitly set the disabled icon.
   *
   * @param disabledIcon The icon for the disabled state. If null, it will be computed here.
   */
  @Override
  public void setDisabledIcon( final Icon disabledIcon){

    disabledIconSet = disabledIcon != null;
    if (disabledIconSet) {
      this.disabledIcon = null;
    }

    super.setDisabledIcon(disabledIcon);
  }

  /**
   * Overridden to compute the disabled-selected icon from the selected icon, unless it
   * was set explicitly. Without a selected icon, the disabled icon is used.
   *
   * @return The icon to use.
   */
  @Override
  public Icon getDisabledSelectedIcon(){

    if (!disabledSelectedIconSet) {
      if (disabledSelectedIcon == null) {
        // Falls back to the disabled icon without caching anything, so a selected icon set later
        // is picked up.
        if (getSelectedIcon() == null) {
          return getDisabledIcon();
        } else {
          disabledSelectedIcon = IconDisabler.createDisabledIcon(getSelectedIcon());
        }
      }
      return disabledSelectedIcon;
     } else {
       // Explicitly set: the superclass value is used as is.
       return super.getDisabledSelectedIcon();
     }
  }

  /**
   * Overridden to remember whether the caller explicitly set the disabled selected icon.
   *
   * @param icon The icon, or null to compute it here.
   */
  @Override
  public void setDisabledSelectedIcon(final Icon icon) {

    disabledSelectedIconSet = icon != null;
    if (disabledSelectedIconSet) {
      disabledSelectedIcon = null;
    }
    super.setDisabledSelectedIcon(icon);
  }

  /** Overridden to print information on the computed icons.
   *
   * @return A string for debug purposes.
   */
  @Override
  protected String paramString(){

    StringBuilder sb = new StringBuilder(super.paramString());
    // Prints an empty value for an icon not computed yet or invalidated.
    sb.append(",ourDisabledIcon=").append(disabledIcon != null ? disabledIcon.toString() : "");
    sb.append(",ourDisabledSelectedIcon=").append(disabledSelectedIcon != null ?
        disabledSelectedIcon.toString() : "");
    sb.append(",ourPressedIcon=").append(pressedIcon != null ? pressedIcon.toString() : "");

    return sb.toString();
  }
}
