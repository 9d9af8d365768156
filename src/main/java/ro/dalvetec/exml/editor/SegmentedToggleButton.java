package ro.dalvetec.exml.editor;

import com.jidesoft.utils.ColorUtils;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.border.Border;

import ro.dalvetec.basic.util.PlatformDetector;
import ro.dalvetec.basic.util.accessibility.AccessibilityUtil;
import ro.dalvetec.ui.application.OxyFlatButtonUI;
import ro.dalvetec.ui.application.DerivedIconToggleButton;
import ro.dalvetec.ui.theme.AppearanceDetector;
import ro.dalvetec.ui.theme.ColorConverter;
import ro.dalvetec.ui.theme.ThemeManager;

/**
 * A toggle button which is also a segmented button on MacOSX.
 * 
 */
public class SegmentedToggleButton extends DerivedIconToggleButton {

  /**
   * The ID of the page to be displayed when this button is pressed.
   * This is passed to the text editor when the button gets selected.
   */
  private final String pageId;

  /**
   * Page switch flag.
   */
  private boolean pageSwitchFlag = false;
  
  /**
   * When TRUE, selecting the button does not switch the page.
   */
  private boolean suppressPageSwitch = false;

  /**
   * Constructor.
   * 
   * @param text The text of the button.
   * @param icon The icon.
   * @param pageId Page ID
   * @param textEditor The text editor.
   */
  public SegmentedToggleButton(String text, Icon icon, String pageId, final TextEditor textEditor) {
    super(text, icon);

    // The button stays focusable only when the Java Access Bridge is enabled, so assistive
    // technology can still reach it.
    if (!AccessibilityUtil.isJavaAccessBridgeEnabled()) {
      setFocusable(false);
    }
    this.pageId = pageId;
    addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        // Only selection changes the page; deselection is ignored. For a plain user click both
        // flags are false.
        if (isSelected()) {
          if (!suppressPageSwitch) {
            textEditor.changePageOnButtonSwitch(pageId, pageSwitchFlag, !pageSwitchFlag);
          }
        }
      }
    });

    //outside MacOSX, change the foreground when the mouse hovers the button
    if (!PlatformDetector.isMacOS() && AppearanceDetector.isThemedAppearance() &&
        !(getUI() instanceof OxyFlatButtonUI)) {
      // The hover colour only shows where getForeground falls back to super.getForeground(). Off
      // macOS that happens only while the button is unselected, since a selected button returns
      // black.
      addMouseListener(new MouseListener() {
        
        @Override
        public void mouseReleased(MouseEvent e) {
        }
        
        @Override
        public void mousePressed(MouseEvent e) {
        }
        
        @Override
        public void mouseExited(MouseEvent e) {
          setForeground(ColorConverter.fromRgbArray(ThemeManager.getInstance().getTextForegroundColor()));
        }
        
        @Override
        public void mouseEntered(MouseEvent e) {
          setForeground(new Color(0, 0, 0));
        }
        
        @Override
        public void mouseClicked(MouseEvent e) {
        }
      });
    }
  }

  /**
   * Sets this as selected using the performed page change flag
   * and the page switch suppression flag.
   * 
   * @param selected The selection state.
   * @param pageSwitchPerformed Set to TRUE if a page switching has been performed.
   * @param startMenuPageSwitchFlag Set to TRUE to not switch the page on selection.
   */
  public void setSelectedWithFlags(boolean selected, boolean pageSwitchPerformed, boolean startMenuPageSwitchFlag) {
   // super.setSelected fires the ItemEvent synchronously, and only if the state actually changes,
   // so the listener sees these flags. The finally block restores both flags, even if the listener
   // throws, so later user-driven selections switch pages normally.
   try {
     suppressPageSwitch = startMenuPageSwitchFlag;
     pageSwitchFlag = pageSwitchPerformed;
    super.setSelected(selected);
   } finally {
     pageSwitchFlag = false;
     suppressPageSwitch = false;
   }
  }

  /**
   * @return The page id.
   */
  public Object getPageId() {
    return pageId;
  }

  /** 
   * @see javax.swing.JComponent#getForeground()
   */
  @Override
  public Color getForeground() {
    // The checks run in this order: the flat UI wins, then segmented style (macOS 10.11 or later
    // and selected only), then platform and appearance.
    if (getUI() instanceof OxyFlatButtonUI) {
      ThemeManager manager = ThemeManager.getInstance();
      return ColorConverter.fromRgbArray(isSelected() ? manager.getSelectionForegroundColor() : manager.getTextForegroundColor());
    } else if (isSegmentedStyle()) {
      if (AppearanceDetector.isThemedAppearance()) {
        return ColorConverter.fromRgbArray(ThemeManager.getInstance().getTextForegroundColor());
      } else {
        // Fully transparent, with an alpha of 0.
        return new Color(0, 0, 0, 0);
      }
    } else {
      if (isSelected()) {
        if (PlatformDetector.isMacOS() && (AppearanceDetector.isPrimaryFlatAppearance() || AppearanceDetector.isSecondaryFlatAppearance())) {
          return ColorConverter.fromRgbArray(ThemeManager.getInstance().getSelectionForegroundColor());
        } else if (PlatformDetector.isMacOS() && AppearanceDetector.isThemedAppearance()) {
          return ColorConverter.fromRgbArray(ThemeManager.getInstance().getTextForegroundColor());
        } else {
          return new Color(0, 0, 0);
        }
      } else {
        if (PlatformDetector.isMacOS() && AppearanceDetector.isThemedAppearance()) {
          return ColorConverter.fromRgbArray(ThemeManager.getInstance().getTextForegroundColor());
        } else {
          return super.getForeground();
        }
      }
    }
  }

  /**
   * @see javax.swing.JComponent#getBorder()
   */
  @Override
  public Border getBorder() {
    Border toReturn = super.getBorder();
    // A new SegmentedButtonBorder is built on each call while the style applies. The border stored
    // in the component is left unchanged.
    if (isSegmentedStyle() && !(toReturn instanceof SegmentedButtonBorder)) {
      Color color = ColorConverter.fromRgbArray(ThemeManager.getInstance().getBorderColor());
      if (AppearanceDetector.isPrimaryFlatAppearance() || AppearanceDetector.isSecondaryFlatAppearance()) {
        color =ColorUtils.getDerivedColor(color, 0.43f);
      }
      toReturn = new SegmentedButtonBorder(color);
    }
    return toReturn;
  }

  /**
   * Returns <code>true</code> if the current button has segmented vertical border and the border should be rendered.
   *
   * @return <code>true</code> if the current button has segmented vertical
   */
  private boolean isSegmentedStyle() {
    boolean toReturn = false;
    // Only a selected button on macOS 10.11 or later whose buttonType is segmentedRoundRect or
    // segmentedTextured counts as segmented.
    if(PlatformDetector.isMacOS_10_11_orGreater() && isSelected()) {
      String buttonType = (String) getClientProperty("JButton.buttonType");
      toReturn =  "segmentedRoundRect".equals(buttonType) || "segmentedTextured".equals(buttonType);
    }
    return toReturn;
  }

}
