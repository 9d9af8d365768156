/*
 * Pushes the colors of a ColorScheme into Swing look and feel defaults so that standard Swing,
 * JIDE and application components draw with the current theme. applyTheme does the work in one
 * pass: it converts scheme colors through ColorConverter and writes them, mostly through putColor,
 * into the given UIDefaults, while a few keys go straight to UIManager. Its branches depend on the
 * platform, the look and feel and the AppearanceDetector look flags, and a later put for a key
 * replaces an earlier one. Static fields carry state across calls: the text selection colors
 * returned by the two getters, and the original check box, radio button and menu arrow icons,
 * saved the first time flat buttons are installed so that a later call without flat buttons can
 * put them back.
 */
package ro.dalvetec.ui.theme;

import com.jidesoft.utils.ColorUtils;

import java.awt.Color;
import java.awt.Insets;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Icon;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.plaf.basic.BasicMenuBarUI;

import ro.dalvetec.basic.util.LFDetector;
import ro.dalvetec.basic.util.PlatformDetector;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.options.OptionFontLoader;
import ro.dalvetec.ui.application.BorderUtil;
import ro.dalvetec.ui.application.ChevronIcon;
import ro.dalvetec.ui.application.RadioCheckIcon;
import ro.dalvetec.ui.application.ScrollPanel;
import ro.dalvetec.ui.application.ThemedComboBoxUI;

/**
 * Apply Look & Feel defaults based on the current theme
 */
public class ThemeDefaults {

  /**
   * Text selection background in the edit area.
   */
  private static Color textSelectionBackground;

  /**
   * Text selection foreground in the edit area.
   */
  private static Color textSelectionForeground = UIManager.getColor("TextArea.selectionForeground");

  /**
   * The original check box icon, restored when flat buttons are not used.
   */
  private static Icon checkBoxIcon;

  /**
   * The original radio button icon, restored when flat buttons are not used.
   */
  private static Icon radioButtonIcon;

  /**
   * The original menu arrow icon, restored when flat buttons are not used.
   */
  private static Icon menuArrowIcon;

  static {
    // Runs at class load, so getTextSelectionBackground returns the look and feel value even if
    // applyTheme is never called; each applyTheme call refreshes it.
    textSelectionBackground = UIManager.getColor("TextArea.selectionBackground");
  }

  /**
   * Dumps the Look & Feel properties to a text file on the Desktop.
   * @param uiDefaults Look & Feel properties
   */
  @SuppressWarnings("unused")
  private static void dumpDefaults(UIDefaults uiDefaults) {
    // Only String keys are copied, so the TreeMap's natural ordering never has to compare keys of
    // mixed types, which would throw ClassCastException; the output comes out sorted by key.
    Map<Object, Object> data = new TreeMap<Object, Object>();
    for (Map.Entry<Object, Object> entry : uiDefaults.entrySet()) {
      if (entry.getKey() instanceof String) {
        data.put(entry.getKey(), entry.getValue());
      }
    }
    BufferedWriter writer = null;
    try {
      // Writes to a fixed file path and overwrites any file already there.
      File file = new File("/Users/developer/Desktop/props-jre6.txt");
      writer = new BufferedWriter(new OutputStreamWriter(
          new FileOutputStream(file), "UTF8"));
      for (Map.Entry<Object, Object> entry : data.entrySet()) {
        // Each entry becomes one UTF-8 line of the form key > value.
        writer.write(entry.getKey() + " > " + entry.getValue() + "\n");
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        // The writer stays null if opening the file fails, so the check avoids a
        // NullPointerException in the finally block.
        if (writer != null) {
          writer.close();
        }
      } catch (IOException e) {
        // all right
      }
    }
  }

  /**
   * Apply custom default values based on the current theme
   * @param uiDefaults UI defaults to be set
   * @param colorScheme Current color scheme
   */
  public static void applyTheme(UIDefaults uiDefaults, ColorScheme colorScheme) {
    // Check box colors on Windows XP or later
    if (PlatformDetector.isWinXPOrLater()) {
      // If the look and feel has no interior color, this is null, and UIDefaults.put with a null
      // value removes the four keys below instead of storing null.
      Object interiorColor = uiDefaults.get("CheckBox.interiorBackground");
      // All four bevel keys get the interior color, so the check box border draws in the same
      // color as its inside.
      uiDefaults.put("CheckBox.darkShadow", interiorColor);
      uiDefaults.put("CheckBox.shadow", interiorColor);
      uiDefaults.put("CheckBox.highlight", interiorColor);
      uiDefaults.put("CheckBox.light", interiorColor);
    }

    // Backgrounds
    putColor(ColorConverter.toAwtColor(colorScheme.getBackground()), uiDefaults,
      "JideTabbedPane.tabListBackground",
      "JideTabbedPane.selectedTabBackgroundDk",
      "JideTabbedPane.selectedTabBackgroundLt",
      "JideTabbedPane.selectedTabBackground",
      "Button.background",
      "JideButton.background",
      "Button.disabledShadow",
      "CheckBox.background",
      "ColorChooser.background",
      "Label.background",
      "Label.disabledShadow",
      "OptionPane.background",
      "Panel.background",
      "RadioButton.background",
      "ScrollPane.background",
      "Separator.highlight",
      "Separator.background",
      "Separator.shadow",
      "Slider.background",
      "Spinner.background",
      "SplitPane.background",
      "ToggleButton.background",
      "ToolTip.background"
    );
    // useTabbedPaneStyle is false only for the modern look without the alternate look; in that
    // case none of the TabbedPane keys are touched.
    if (useTabbedPaneStyle()) {
      putColor(ColorConverter.toAwtColor(colorScheme.getBackground()), uiDefaults,
        "TabbedPane.background",
        "TabbedPane.selected");
    }
    if (useTabbedPaneStyle()) {
      // Tab foci
      Color color = null;
      // The same choice is repeated for the tree selection border further down: on macOS with the
      // modern or legacy look, but not the alternate look, fixed colors are used instead of scheme
      // colors.
      if ((AppearanceDetector.isModernLook() || AppearanceDetector.isLegacyLook())
          && !AppearanceDetector.isAltLook() && PlatformDetector.isMacOS()) {
        // A blue Mac appearance gets a light blue; any other Mac appearance gets a neutral grey.
        if (LFDetector.isBlueAppearanceMacLF()) {
          color = new Color(205, 226, 247);
        } else {
          // Mac monochrome
          color = new Color(195, 195, 195);
        }
      } else {
        // Light schemes pass the selection color through ColorUtils.getDerivedColor with ratio
        // 0.85; dark schemes use it as it is.
        color = ColorConverter.toAwtColor(colorScheme.getSelectionBackground());
        if (!colorScheme.isDark()) {
          color = ColorUtils.getDerivedColor(color, 0.85f);
        }
      }

      // This runs under the same condition as the put above, so TabbedPane.selected always ends up
      // with this focus color instead of the plain background.
      putColor(color, uiDefaults,
        "TabbedPane.focus",
        "TabbedPane.selected");
    }

    // These keys are set only for the Windows look and feel on Windows; ToggleButton.foreground
    // gets the same foreground again in the general list below.
    if (PlatformDetector.isWin() && LFDetector.isWindowsLF()) {
      putColor(ColorConverter.toAwtColor(colorScheme.getBackground()), uiDefaults,
        "ToolBar.background",
        "ToolBar.shadow");
      putColor(ColorConverter.toAwtColor(colorScheme.getForeground()), uiDefaults,
        "ToggleButton.foreground");
    }
    // Text and list-like components use the secondary background, wrapped as ColorUIResource so
    // the look and feel treats it as a replaceable default.
    putColor(ColorConverter.toColorUIResource(colorScheme.getSecondaryBackground()), uiDefaults,
      "EditorPane.background",
      "EditorPane.inactiveBackground",
      "FileChooser.listViewBackground",
      "FormattedTextField.background",
      "List.background",
      "PasswordField.background",
      "Table.background",
      "TextArea.background",
      "TextField.background",
      "Tree.background",
      "Tree.textBackground",
      "Viewport.background",
      "TableHeader.background");
    // The tabbed pane content area matches the secondary background of the components it usually
    // holds.
    if (useTabbedPaneStyle()) {
      putColor(ColorConverter.toAwtColor(colorScheme.getSecondaryBackground()), uiDefaults,
        "TabbedPane.contentAreaColor",
        "TabbedPane.darkShadow");
    }

    // Foregrounds
    putColor(ColorConverter.toAwtColor(colorScheme.getForeground()), uiDefaults,
      "JideTabbedPane.selectedTabTextForeground",
      "JideTabbedPane.unselectedTabTextForeground",
      "JideTabbedPane.foreground",
      "JideButton.foreground",
      "ToggleButton.foreground",
      "CheckBox.foreground",
      "CheckBox.focus",
      "CheckBoxMenuItem.acceleratorForeground",
      "CheckBoxMenuItem.foreground",
      "ColorChooser.foreground",
      "ColorChooser.swatchesDefaultRecentColor",
      "CommandBar.titleBarForeground",
      "EditorPane.caretForeground",
      "EditorPane.foreground",
      "FormattedTextField.caretForeground",
      "FormattedTextField.foreground",
      "MenuBar.foreground",
      "Menu.foreground",
      "MenuItem.acceleratorForeground",
      "MenuItem.foreground",
      "Label.foreground",
      "List.foreground",
      "OptionPane.foreground",
      "OptionPane.messageForeground",
      "Panel.foreground",
      "PasswordField.foreground",
      "PasswordField.caretForeground",
      "RadioButton.foreground",
      "RadioButton.focus",
      "RadioButtonMenuItem.acceleratorForeground",
      "RadioButtonMenuItem.foreground",
      "ScrollPane.foreground",
      "Slider.foreground",
      "Spinner.foreground",
      "Table.foreground",
      "TextArea.caretForeground",
      "TextArea.foreground",
      "TextField.caretForeground",
      "TextField.foreground",
      "TitledBorder.titleColor",
      "Tree.foreground",
      "Tree.textForeground",
      "ToolTip.foreground");

    // Only use flat buttons on dark themes on Windows
    final boolean useFlatButtons = PlatformDetector.isWin() && LFDetector.isWindowsLF() && colorScheme.isDark()
        && !ThemeManager.getInstance().isHighContrastTheme();

    // Button foreground, except for the Windows L&F without flat buttons
    if (!PlatformDetector.isWin() || !LFDetector.isWindowsLF() || useFlatButtons) {
      // The Windows look and feel without flat buttons keeps its own Button.foreground; every
      // other case gets the scheme foreground.
      putColor(ColorConverter.toAwtColor(colorScheme.getForeground()), uiDefaults, "Button.foreground");
    }
    if (useTabbedPaneStyle()) {
      // Dark schemes use the selection foreground for the selected tab title, light schemes the
      // normal foreground, matching the choice made for lists further down.
      Color color = ColorConverter.toAwtColor(colorScheme.getSelectionForeground());
      if (!colorScheme.isDark()) {
        color = ColorConverter.toAwtColor(colorScheme.getForeground());
      }
      putColor(color, uiDefaults,
        "TabbedPane.selectedForeground",
        "TabbedPane.selectedTabTitleNormalColor");
    }
    // One disabled color is shared by check boxes, radio buttons, labels, text fields and buttons.
    putColor(ColorConverter.toAwtColor(colorScheme.getDisabledForeground()), uiDefaults,
      "CheckBox.disabledText",
      "RadioButton.disabledText",
      "Label.disabledForeground",
      "TextField.inactiveForeground",
      "Button.disabledForeground");

    // Progress bar selection
    if (PlatformDetector.isMacOS() && colorScheme.isDark()) {
      // On dark macOS schemes the progress bar uses white text over a bar painted in the scheme
      // foreground color.
      uiDefaults.put("ProgressBar.selectionForeground", new ColorUIResource(255, 255, 255));
      uiDefaults.put("ProgressBar.selectionBackground", ColorConverter.toColorUIResource(colorScheme.getForeground()));
    }

    // Background for the selected text in the edit area
    textSelectionBackground = UIManager.getColor("TextArea.selectionBackground");

    // Selection background
    Color highlight = ColorConverter.toAwtColor(colorScheme.getSelectionBackground());
    // For a light scheme the highlight is passed through getDerivedColor with ratio 0.85; the
    // derived value is also used for the table focus border below.
    if (!colorScheme.isDark()) {
      highlight = ColorUtils.getDerivedColor(highlight, 0.85f);
    }
    
    // Builds a grey for inactive table selections from the red channel of the panel background,
    // with a floor of 45: a red of 30 gives 45 + 30 = 75, a red of 100 gives 130, and a missing
    // panel background gives 55 + 30 = 85.
    if (PlatformDetector.isMacOS() && colorScheme.isDark()) {
      Color color = UIManager.getColor("Panel.background");
      int colorValue = color != null ? Math.max(color.getRed(), 45) : 55;
      colorValue += 30;
      uiDefaults.put("Table.selectionBackground.inactive", new Color(colorValue, colorValue, colorValue));
    }


    // List, table and tree selections share the possibly derived highlight, while text components
    // below get the raw selection color.
    putColor(highlight, uiDefaults,
      "JideButton.darkShadow",
      "List.selectionBackground",
      "Table.selectionBackground",
      "Tree.selectionBackground");
    uiDefaults.put("Table.focusCellHighlightBorder", new BorderUIResource.LineBorderUIResource(highlight));

    // Menu items of every kind use the scheme highlight background rather than the selection
    // background.
    putColor(ColorConverter.toAwtColor(colorScheme.getHighlightBackground()), uiDefaults,
      "CheckBoxMenuItem.selectionBackground",
      "MenuItem.selectionBackground",
      "PopupMenu.selectionBackground",
      "RadioButtonMenuItem.selectionBackground");

    // Text components use the scheme selection background without the 0.85 derivation applied to
    // lists and tables.
    putColor(ColorConverter.toAwtColor(colorScheme.getSelectionBackground()), uiDefaults,
      "EditorPane.selectionBackground",
      "FormattedTextField.selectionBackground",
      "PasswordField.selectionBackground",
      "TextArea.selectionBackground",
      "TextField.selectionBackground");

    // Selection foreground
    textSelectionForeground = UIManager.getColor("TextArea.selectionForeground");

    // Dark schemes use the selection foreground; light schemes fall back to the normal foreground,
    // which suits the lighter derived highlight.
    Color selectionForeground = ColorConverter.toAwtColor(colorScheme.getSelectionForeground());
    if (!colorScheme.isDark()) {
      selectionForeground = ColorConverter.toAwtColor(colorScheme.getForeground());
    }
    putColor(selectionForeground, uiDefaults,
      "List.selectionForeground",
      "RadioButtonMenuItem.acceleratorSelectionForeground",
      "RadioButtonMenuItem.selectionForeground",
      "Table.selectionForeground",
      "Tree.selectionForeground");

    // On macOS with a light scheme, menu selection foregrounds are left to the look and feel;
    // RadioButtonMenuItem keys get the same color here as in the put above.
    if (!PlatformDetector.isMacOS() || colorScheme.isDark()) {
      putColor(selectionForeground, uiDefaults,
        "CheckBoxMenuItem.acceleratorSelectionForeground",
        "CheckBoxMenuItem.selectionForeground",
        "RadioButtonMenuItem.selectionForeground",
        "RadioButtonMenuItem.acceleratorSelectionForeground",
        "Menu.selectionForeground",
        "MenuItem.selectionForeground",
        "MenuItem.acceleratorSelectionForeground");
    }

    // Text components always use the scheme selection foreground, whatever the scheme brightness.
    putColor(ColorConverter.toAwtColor(colorScheme.getSelectionForeground()), uiDefaults,
      "EditorPane.selectionForeground",
      "FormattedTextField.selectionForeground",
      "PasswordField.selectionForeground",
      "TextArea.selectionForeground",
      "TextField.selectionForeground");

    // Tree selection color
    Color treeSelection = null;
    // Same choice as for the tab focus color above: fixed colors on macOS with the modern or
    // legacy look, otherwise the selection background, derived for light schemes.
    if ((AppearanceDetector.isModernLook() || AppearanceDetector.isLegacyLook())
            && !AppearanceDetector.isAltLook() && PlatformDetector.isMacOS()) {
      if (LFDetector.isBlueAppearanceMacLF()) {
        treeSelection = new Color(205, 226, 247);
      } else {
        // Mac monochrome
        treeSelection = new Color(195, 195, 195);
      }
    } else {
      treeSelection = ColorConverter.toAwtColor(colorScheme.getSelectionBackground());
      if (!colorScheme.isDark()) {
        treeSelection = ColorUtils.getDerivedColor(treeSelection, 0.85f);
      }
    }
    // Stored as a plain Color, not through putColor; the same color also draws the list focus cell
    // border.
    uiDefaults.put("Tree.selectionBorderColor", treeSelection);
    uiDefaults.put("List.focusCellHighlightBorder", new BorderUIResource.LineBorderUIResource(treeSelection));

    // Table grid lines
    putColor(ColorConverter.toAwtColor(colorScheme.getGridColor()), uiDefaults,
      "Table.gridColor");

    // The shadow color feeds both the JIDE and the Swing tabbed pane edges and the side pane line.
    if (useTabbedPaneStyle()) {
      putColor(ColorConverter.toAwtColor(colorScheme.getShadow()), uiDefaults,
        "JideTabbedPane.shadow",
        "TabbedPane.shadow",
        "TabbedPane.highlight",
        "SidePane.lineColor");
    }

    // Separators
    putColor(ColorConverter.toAwtColor(colorScheme.getSeparatorForeground()), uiDefaults,
      "Separator.foreground");

    // Menus
    // Use the basic menu bar UI, except on Linux, Metal and Mac
    if (!PlatformDetector.isLinux()
        && !LFDetector.isMetalLF()
        && !PlatformDetector.isMacOS()) {
      // On other platforms and look and feels, combo boxes get the themed UI only when neither the
      // legacy nor the modern look is active, while the basic menu bar UI is installed regardless.
      if (!AppearanceDetector.isLegacyLook() && !AppearanceDetector.isModernLook()) {
        uiDefaults.put("ComboBoxUI", ThemedComboBoxUI.class.getName());
      }
      uiDefaults.put("MenuBarUI", BasicMenuBarUI.class.getName());
    } else if (PlatformDetector.isMacOS() && colorScheme.isDark()) {
      // Dark macOS schemes register the combo box UI and the four menu UIs by class name strings,
      // which Swing loads when each component is created.
      uiDefaults.put("ComboBoxUI", "ro.dalvetec.ui.application.k");
      uiDefaults.put("MenuUI", "ro.dalvetec.ui.application.qb");
      uiDefaults.put("MenuItemUI", "ro.dalvetec.ui.application.qb");
      uiDefaults.put("CheckBoxMenuItemUI", "ro.dalvetec.ui.application.qb");
      uiDefaults.put("RadioButtonMenuItemUI", "ro.dalvetec.ui.application.qb");
    }

    // Themed buttons and icons for the Windows L&F
    if (PlatformDetector.isWin() && LFDetector.isWindowsLF()) {

      // Flat buttons are used only for dark, non high-contrast schemes under the Windows look and
      // feel on Windows, as computed above.
      if (useFlatButtons) {
        uiDefaults.put("ButtonUI", "ro.dalvetec.ui.application.qc");
        uiDefaults.put("ToggleButtonUI", "ro.dalvetec.ui.application.qc");
        final Color windowColor = ColorConverter.toAwtColor(colorScheme.getBackground());
        // Moves each channel one sixth of the way to 255 using integer division: a window color of
        // (60, 60, 60) gives 60 + 195 / 6 = 92 per channel.
        final ColorUIResource defaultButtonBackground = new ColorUIResource(
          windowColor.getRed() + (255 - windowColor.getRed()) / 6,
          windowColor.getGreen() + (255 - windowColor.getGreen()) / 6,
          windowColor.getBlue() + (255 - windowColor.getBlue()) / 6
        );
        // These puts replace the plain background given to both keys in the background list above.
        uiDefaults.put("Button.background", defaultButtonBackground);
        uiDefaults.put("ToggleButton.background", defaultButtonBackground);
        // Border colors for flat buttons: the grid color normally and the selection background
        // when focused.
        uiDefaults.put("Button.oxyFlatBorder", ColorConverter.toColorUIResource(colorScheme.getGridColor()));
        uiDefaults.put("Button.oxyFlatFocusBorder",
          ColorConverter.toColorUIResource(colorScheme.getSelectionBackground()));
        final ColorUIResource disabledForeground = ColorConverter.toColorUIResource(colorScheme.getDisabledForeground());
        uiDefaults.put("Button.disabledText", disabledForeground);
        uiDefaults.put("ToggleButton.disabledText", disabledForeground);

        // Create custom icons
        final Color borderColor = ColorConverter.toAwtColor(colorScheme.getGridColor());
        final Color focusColor = ColorConverter.toAwtColor(colorScheme.getSelectionBackground());
        final Color backgroundColor = ColorConverter.toAwtColor(colorScheme.getSecondaryBackground());
        final Color checkColor = ColorConverter.toAwtColor(colorScheme.getSelectionForeground());
        // Originals are saved only once, before the first replacement; otherwise a later call
        // would save the custom icons installed below as the originals. Both icons are guarded by
        // the check box icon alone.
        if (checkBoxIcon == null) {
          checkBoxIcon = uiDefaults.getIcon("CheckBox.icon");
          radioButtonIcon = uiDefaults.getIcon("RadioButton.icon");
        }
        // The first argument is false for the check box icon and true for the radio button icon;
        // the colors are the same for both.
        uiDefaults.put(
          "CheckBox.icon",
          new RadioCheckIcon(false, borderColor, focusColor, backgroundColor, checkColor, disabledForeground)
        );
        uiDefaults.put(
          "RadioButton.icon",
          new RadioCheckIcon(true, borderColor, focusColor, backgroundColor, checkColor, disabledForeground)
        );
        // Same save-once rule as for the check box icons, so the menu arrow restored later is the
        // look and feel's own.
        if (menuArrowIcon == null) {
          menuArrowIcon = uiDefaults.getIcon("Menu.arrowIcon");
        }
        uiDefaults.put(
          "Menu.arrowIcon",
          new ChevronIcon(ColorConverter.toAwtColor(colorScheme.getForeground()), disabledForeground)
        );

      } else {
        // Without flat buttons, the standard Windows button UIs are put back by class name,
        // replacing any flat UI set by an earlier call.
        uiDefaults.put("ButtonUI", "com.sun.java.swing.plaf.windows.WindowsButtonUI");
        uiDefaults.put("ToggleButtonUI", "com.sun.java.swing.plaf.windows.WindowsToggleButtonUI");
        // Icons are restored only if a flat-button call saved them; if flat buttons were never
        // used, the look and feel icons were never replaced.
        if (checkBoxIcon != null) {
          uiDefaults.put("CheckBox.icon", checkBoxIcon);
          uiDefaults.put("RadioButton.icon", radioButtonIcon);
        }
        if (menuArrowIcon != null) {
          uiDefaults.put("Menu.arrowIcon", menuArrowIcon);
        }
      }
    }

    // Custom tabbed pane UI and content border insets
    if (useTabbedPaneStyle()) {
      // Content insets differ only at the top: 3 pixels on macOS and 0 elsewhere, with 1 pixel on
      // the other sides.
      uiDefaults.put("TabbedPaneUI", TabbedPaneUIDelegate.class.getName());
      uiDefaults.put("TabbedPane.contentBorderInsets",
          PlatformDetector.isMacOS()
          ? new Insets(3, 1, 1, 1)
          : new Insets(0, 1, 1, 1));
    }

    // Class to render scrollbars
    if (!AppearanceDetector.isModernLook()
        || (AppearanceDetector.isModernLook() && AppearanceDetector.isAltLook())) {
      // The condition reduces to the same test as useTabbedPaneStyle: anything except the modern
      // look without the alternate look gets the custom scrollbar UI.
      uiDefaults.put("ScrollBarUI", ScrollPanel
          .ScrollBarUIDelegate.class.getName());
    }

    // Docking frame defaults
    if (PlatformDetector.isLinux()
        || LFDetector.isMetalLF()
        || PlatformDetector.isMacOS()) {
      // These keys go to UIManager directly, not to the given defaults; on macOS both title
      // foregrounds are overwritten again in the block below.
      UIManager.put("DockableFrame.background",
          ColorConverter.toAwtColor(colorScheme.getSecondaryBackground()));
      UIManager.put("DockableFrame.activeTitleForeground",
          ColorConverter.toAwtColor(colorScheme.getForeground()));
      UIManager.put("DockableFrame.inactiveTitleForeground",
          ColorConverter.toAwtColor(colorScheme.getDisabledForeground()));
    }

    // Tool window content containers
    UIManager.put("ContentContainer.background", ColorConverter.toAwtColor(colorScheme.getBackground()));

    // The whole macOS block writes to UIManager, except SidePaneUI, which goes into the given
    // defaults.
    if (PlatformDetector.isMacOS()) {

      // Make sure the control colors match the schema
      if (!colorScheme.isDark()) {
        // Only light schemes force the control colors to the background; dark schemes keep what
        // the look and feel gives.
        UIManager.put("control", ColorConverter.toAwtColor(colorScheme.getBackground()));
        UIManager.put("controlLt", ColorConverter.toAwtColor(colorScheme.getBackground()));
        UIManager.put("controlDk", ColorConverter.toAwtColor(colorScheme.getBackground()));
      }
      UIManager.put("controlShadow", ColorConverter.toAwtColor(colorScheme.getShadow()));

      // Separators
      UIManager.put("Separator.foreground", ColorConverter.toAwtColor(colorScheme.getSeparatorForeground()));
      UIManager.put("Separator.foregroundLt", ColorConverter.toAwtColor(colorScheme.getSeparatorForeground()));

      // Grippers and chevrons
      UIManager.put("Gripper.foreground", ColorConverter.toAwtColor(colorScheme.getDisabledForeground()));
      UIManager.put("Gripper.foregroundLt", ColorConverter.toAwtColor(colorScheme.getBackground()));

      // The light variant of each pair is Color.brighter() of the divider background and the dark
      // variant the color itself.
      UIManager.put("Chevron.backgroundLt", ColorConverter.toAwtColor(colorScheme.getDividerBackground()).brighter());
      UIManager.put("Chevron.backgroundDk", ColorConverter.toAwtColor(colorScheme.getDividerBackground()));

      // Divider
      UIManager.put("Divider.backgroundLt", ColorConverter.toAwtColor(colorScheme.getDividerBackground()).brighter());
      UIManager.put("Divider.backgroundDk", ColorConverter.toAwtColor(colorScheme.getDividerBackground()));

      // Menus
      UIManager.put("backgroundLt", ColorConverter.toAwtColor(colorScheme.getMenuBackground()));
      UIManager.put("backgroundDk", ColorConverter.toAwtColor(colorScheme.getMenuBackground()));
      UIManager.put("selection.border", ColorConverter.toAwtColor(colorScheme.getSelectionBackground()));
      UIManager.put("MenuItem.background", ColorConverter.toAwtColor(colorScheme.getMenuBackground()));

      // Dockable frame colors
      UIManager.put("DockableFrame.activeTitleForeground",
          ColorConverter.toAwtColor(colorScheme.getTitleForeground()));
      UIManager.put("DockableFrame.inactiveTitleForeground",
          ColorConverter.toAwtColor(colorScheme.getTitleForeground()));
      UIManager.put("DockableFrame.backgroundLt",
          ColorConverter.toAwtColor(colorScheme.getSecondaryBackground()).brighter());
      UIManager.put("DockableFrame.backgroundDk",
          ColorConverter.toAwtColor(colorScheme.getSecondaryBackground()));

      // Colors for sidepane's buttons
      UIManager.put("SidePane.buttonBackground", ColorConverter.toAwtColor(colorScheme.getBackground()));
      // Derived with ratio 0.85 for light schemes, the same rule used for list and tab selections.
      Color selectedButtonBackground = ColorConverter.toAwtColor(colorScheme.getSelectionBackground());
      if (!colorScheme.isDark()) {
        selectedButtonBackground = ColorUtils.getDerivedColor(selectedButtonBackground, 0.85f);
      }
      UIManager.put("SidePane.selectedButtonBackground", selectedButtonBackground);
      UIManager.put("SidePane.selectedButtonForeground",
          ColorConverter.toAwtColor(colorScheme.getSelectionForeground()));
      UIManager.put("SidePane.foreground",
          ColorConverter.toAwtColor(colorScheme.getForeground()));
      uiDefaults.put("SidePaneUI",
          SidePaneUIDelegate.class.getName());

      // Theme painter
      UIManager.put("Theme.painter", ThemePainters.createPainter());
    }

    // Outside macOS combo boxes get the background when disabled and the secondary background
    // otherwise; on macOS only dark schemes change it, to the menu background.
    if (!PlatformDetector.isMacOS()) {
      putColor(ColorConverter.toAwtColor(colorScheme.getBackground()), uiDefaults,
        "ComboBox.disabledBackground");
      putColor(ColorConverter.toAwtColor(colorScheme.getSecondaryBackground()), uiDefaults,
        "ComboBox.background",
        "ComboBox.buttonBackground");
    } else if (colorScheme.isDark()) {
      putColor(ColorConverter.toAwtColor(colorScheme.getMenuBackground()), uiDefaults,
        "ComboBox.background");
    }
    // Combo box text colors are skipped only for the Mac look and feel with a light scheme.
    if (!LFDetector.isMacLF() || colorScheme.isDark()) {
      putColor(ColorConverter.toAwtColor(colorScheme.getForeground()), uiDefaults,
        "ComboBox.foreground");
      putColor(ColorConverter.toAwtColor(colorScheme.getDisabledForeground()), uiDefaults,
        "ComboBox.disabledForeground");
    }
    if (useTabbedPaneStyle()) {
      putColor(ColorConverter.toAwtColor(colorScheme.getForeground()), uiDefaults,
        "TabbedPane.foreground",
        "TabbedPane.nonSelectedTabTitleNormalColor");
    }
    // Dark macOS schemes use the highlight background, as a ColorUIResource, for the combo box
    // list selection; all other cases use the plain selection background.
    putColor((PlatformDetector.isMacOS() && colorScheme.isDark())
            ? ColorConverter.toColorUIResource(colorScheme.getHighlightBackground())
            : ColorConverter.toAwtColor(colorScheme.getSelectionBackground()), uiDefaults,
      "ComboBox.selectionBackground");
    putColor(ColorConverter.toAwtColor(colorScheme.getSelectionForeground()), uiDefaults,
      "ComboBox.selectionForeground");
    // All menu containers and items share the menu background.
    putColor(ColorConverter.toAwtColor(colorScheme.getMenuBackground()), uiDefaults,
      "Menu.background",
      "PopupMenu.background",
      "CheckBoxMenuItem.background",
      "RadioButtonMenuItem.background",
      "MenuBar.background");

    // Borders
    Color borderColor = ColorConverter.toAwtColor(colorScheme.getBorderColor());
    // One border instance, a line in the scheme border color around an empty border, is shared by
    // every key below that gets it.
    BorderUIResource border = new BorderUIResource(
      BorderUtil.compoundBorder(
        BorderUtil.lineBorder(borderColor),
        BorderUtil.emptyBorder()));
    if (!PlatformDetector.isMacOS()) {
      // On macOS the combo box border is left to the look and feel.
      uiDefaults.put("ComboBox.border", border);
    }
    uiDefaults.put("EditorPane.border", border);
    uiDefaults.put("FormattedTextField.border", border);
    uiDefaults.put("ScrollPane.border", border);
    // Text areas get only an empty border, with no line.
    uiDefaults.put("TextArea.border", new BorderUIResource(BorderUtil.emptyBorder()));

    // Popup menu translucent background follows the text background color
    int[] rgb = ThemeManager.getInstance().getTextBackgroundColor();
    // The translucent popup color is written only when it is missing or any channel differs from
    // the text background; the rgb array needs at least three entries.
    Color textBackground = UIManager.getColor("PopupMenu.translucentBackground");
    if (textBackground == null
        || textBackground.getRed() != rgb[0]
        || textBackground.getGreen() != rgb[1]
        || textBackground.getBlue() != rgb[2]) {
      uiDefaults.put("PopupMenu.translucentBackground", new Color(rgb[0], rgb[1], rgb[2]));
    }

    uiDefaults.put("DockableFrame.titleBorder", new BorderUIResource(BorderUtil.emptyBorder()));
    // InsetsUIResource takes top, left, bottom, right: 4 pixels on the left and 6 at the bottom.
    uiDefaults.put("DockableFrameTitlePane.margin", new InsetsUIResource(0, 4, 6, 0));

    // Dockable frame title font from the options
    uiDefaults.put("DockableFrameTitlePane.font",
        new OptionFontLoader(Options.getInstance()).loadFont("ui.view.titles.font"));

    // Tree focus box
    if (PlatformDetector.isWin()) {
      // On Windows trees draw a dashed focus indicator that also surrounds the node icon.
      uiDefaults.put("Tree.drawDashedFocusIndicator", Boolean.TRUE);
      uiDefaults.put("Tree.drawsFocusBorderAroundIcon", Boolean.TRUE);
    }

    // Custom painted split pane and tabs
    if (!AppearanceDetector.isModernLook()) {
      // Outside the modern look Windows uses the shared ThemePainter, and every platform gets the
      // fixed divider size for JIDE split panes.
      if (PlatformDetector.isWin()) {
        uiDefaults.put("Theme.painter", ThemePainter.getInstance());
      }
      uiDefaults.put("JideSplitPane.dividerSize", ThemeConstants.DIVIDER_SIZE);
    }

    // The custom split pane UI applies everywhere except macOS with the legacy or modern look.
    if (!PlatformDetector.isMacOS()
        || (!AppearanceDetector.isLegacyLook() && !AppearanceDetector.isModernLook())) {
      // Custom split pane UI
      uiDefaults.put("SplitPaneUI", SplitPaneUIDelegate.class.getName());
      uiDefaults.put("SplitPane.oneTouchButtonSize", 4);
      uiDefaults.put("SplitPane.dividerSize", 5);
    }

    // Border for popup menu
    if (!PlatformDetector.isMacOS()) {
      // Outside macOS popup menus get a line border in the separator color.
      uiDefaults.put("PopupMenu.border", new BorderUIResource(
          BorderUtil.lineBorder(ColorConverter.toAwtColor(colorScheme.getSeparatorForeground()))));
    }

    // Disabled text component backgrounds
    Color disabledBackground = null;
    // Dark schemes move the background one eighth toward 255 per channel with integer division: a
    // channel of 40 gives 40 + 215 / 8 = 66. Light schemes derive the secondary background with
    // ratio 0.48.
    if (colorScheme.isDark()) {
      Color bg = ColorConverter.toAwtColor(colorScheme.getBackground());
      disabledBackground = new ColorUIResource(
        bg.getRed() + (255 - bg.getRed()) / 8,
        bg.getGreen() + (255 - bg.getGreen()) / 8,
        bg.getBlue() + (255 - bg.getBlue()) / 8);
    } else {
      disabledBackground = ColorUtils.getDerivedColor(
        ColorConverter.toAwtColor(colorScheme.getSecondaryBackground()),
        0.48f);
    }

    // Text area disabled background color
    putColor(disabledBackground, uiDefaults,
      "EditorPane.disabledBackground",
      "FormattedTextField.inactiveBackground",
      "PasswordField.disabledBackground",
      "TextArea.disabledBackground",
      "TextArea.inactiveBackground",
      "TextField.disabledBackground",
      "TextField.inactiveBackground");

    // Outside the legacy look titled borders draw a line in the scheme border color, set in
    // UIManager.
    if (!AppearanceDetector.isLegacyLook()) {
      UIManager.put("TitledBorder.border",
          BorderUtil.lineBorder(ColorConverter.toAwtColor(colorScheme.getBorderColor())));
    }
    
  }

  /**
   * Uses the provided color to set in the given defaults, for all the provided keys
   * @param color Color to be set
   * @param uiDefaults UI Defaults to be stored
   * @param colorKeys Keys where we set the color
   */
  static void putColor(Color color, UIDefaults uiDefaults, String... colorKeys) {
    // Each key gets the same color; only the check box and radio button foregrounds are wrapped as
    // ColorUIResource, so the look and feel treats them as replaceable defaults.
    for (String key : colorKeys) {
      Color appliedColor = color;
      if ("CheckBox.foreground".equals(key)
          || "RadioButton.foreground".equals(key)) {
        // These keys get a UI resource color
        appliedColor = new ColorUIResource(color);
      }

      // Any earlier value for the key, including one put earlier in the same applyTheme call, is
      // replaced.
      uiDefaults.put(key, appliedColor);
    }
  }

  /**
   * Get the text selection background color.
   * @return The text selection background color.
   */
  public static Color getTextSelectionBackground() {
    // Returns the value read from UIManager before the last applyTheme put its own text selection
    // colors, or the class-load value if applyTheme has not run.
    return textSelectionBackground;
  }

  /**
   * Get the text selection foreground color.
   * @return The text selection foreground color.
   */
  public static Color getTextSelectionForeground() {
    // Set at class load and read again during each applyTheme, before the text selection
    // foregrounds are put.
    return textSelectionForeground;
  }

  /**
   * Use the new tabbed pane style.
   * @return Use the new tabbed pane style.
   */
  private static boolean useTabbedPaneStyle() {
    // Equivalent to not modern or alternate: the modern look without the alternate look gives
    // false, and every other combination gives true.
    return !AppearanceDetector.isModernLook()
            || (AppearanceDetector.isModernLook() && AppearanceDetector.isAltLook());
  }
}
