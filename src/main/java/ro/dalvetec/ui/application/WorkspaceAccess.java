/*
 * Holds one shared instance that remembers the main frame and pushes font changes into the look
 * and feel defaults. getFrame prefers the frame given to setFrame and otherwise searches the live
 * frames. updateFonts writes UIManager entries for three groups of keys, then asks every
 * displayable window to reinstall its UI so the new defaults take effect.
 */
package ro.dalvetec.ui.application;

import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * Access to the workspace of the running application: its main frame and the fonts of its
 * components.
 */
public class WorkspaceAccess {

  /** The instance. */
  private static final WorkspaceAccess instance = new WorkspaceAccess();

  /** The look and feel keys of the fonts of the user interface. */
  private static final String[] GUI_FONT_KEYS = {
      "Button.font", "ToggleButton.font", "RadioButton.font", "CheckBox.font", "ComboBox.font",
      "Label.font", "List.font", "MenuBar.font", "MenuItem.font", "RadioButtonMenuItem.font",
      "CheckBoxMenuItem.font", "PopupMenu.font", "Menu.font", "OptionPane.font", "Panel.font",
      "ProgressBar.font", "ScrollPane.font", "Viewport.font", "TabbedPane.font", "Table.font",
      "TableHeader.font", "TextField.font", "PasswordField.font", "FormattedTextField.font",
      "TitledBorder.font", "ToolBar.font", "ToolTip.font", "Tree.font", "Spinner.font"};

  /** The look and feel keys of the fonts of text areas. */
  private static final String[] TEXT_FONT_KEYS = {"TextArea.font", "TextPane.font", "EditorPane.font"};

  /** The main frame, <code>null</code> until the application sets it. */
  private volatile Frame frame;

  /**
   * Private constructor.
   */
  private WorkspaceAccess() {
    // Singleton.
  }

  /**
   * @return The instance.
   */
  public static WorkspaceAccess getInstance() {
    return instance;
  }

  /**
   * @param frame The main frame of the application.
   */
  public void setFrame(Frame frame) {
    // The field is volatile, so a frame set on one thread is seen by getFrame on any other.
    this.frame = frame;
  }

  /**
   * @return The main frame: the one set, else the first frame showing; may be <code>null</code>.
   */
  public Frame getFrame() {
    // Read once into a local, so the null test and the return use the same value even if setFrame
    // runs in between.
    Frame f = frame;
    if (f == null) {
      // The result of the search is not stored, so until setFrame is called every call searches
      // again. The first showing JFrame in the order Frame.getFrames returns wins; with none
      // showing, null is returned.
      for (Frame candidate : Frame.getFrames()) {
        if (candidate instanceof JFrame && candidate.isShowing()) {
          return candidate;
        }
      }
    }
    return f;
  }

  /**
   * Sets the fonts of the user interface and updates the windows showing.
   *
   * @param viewTitlesFont The font of the view titles, <code>null</code> to leave it.
   * @param textFont The font of text areas, <code>null</code> to leave it.
   * @param guiFont The font of the other components, <code>null</code> to leave it.
   */
  public void updateFonts(Font viewTitlesFont, Font textFont, Font guiFont) {
    if (guiFont != null) {
      for (String key : GUI_FONT_KEYS) {
        // FontUIResource marks the font as coming from the defaults, so updateComponentTreeUI
        // replaces it on components, while fonts a component set explicitly stay.
        UIManager.put(key, new FontUIResource(guiFont));
      }
    }
    if (textFont != null) {
      for (String key : TEXT_FONT_KEYS) {
        UIManager.put(key, new FontUIResource(textFont));
      }
    }
    if (viewTitlesFont != null) {
      // Both keys get the view titles font, so components reading either key pick it up.
      UIManager.put("DockableFrameTitlePane.font", new FontUIResource(viewTitlesFont));
      UIManager.put("InternalFrame.titleFont", new FontUIResource(viewTitlesFont));
    }
    // Queued on the event dispatch thread after all the puts, so each window is refreshed once
    // with every changed font.
    SwingUtilities.invokeLater(() -> {
      for (Window w : Window.getWindows()) {
        if (w.isDisplayable()) {
          SwingUtilities.updateComponentTreeUI(w);
        }
      }
    });
  }
}
