/*
 * Base dialog owned by the current top window. Its root content pane is a MainContentPane: a
 * BorderLayout panel with an inner content panel in the centre and an optional buttons panel in
 * the south. getContentPane returns the inner panel, so components added to the dialog land above
 * the buttons. Closing the window and pressing Escape both go through doCancel, which by default
 * only hides the dialog, so subclasses change closing by overriding that one method.
 */
package ro.dalvetec.ui.application;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * The base of the application dialogs. Its content pane holds the content, the main content
 * pane adds a buttons panel under it. Escape and closing the window call {@link #doCancel()}.
 */
public class ApplicationDialog extends JDialog implements HelpPageProvider {

  /**
   * The messages of the application.
   */
  protected static final Translator messages = I18nManager.getTranslator();

  /**
   * The pane holding the content and the buttons.
   */
  private MainContentPane mainContentPane;

  /**
   * The tag of the title, a message key.
   */
  private String titleTag;

  /**
   * The pane that holds the content of the dialog above its buttons panel.
   */
  public static class MainContentPane extends JPanel {

    /** The pane holding the content. */
    private final JPanel content = new JPanel(new BorderLayout());

    /** The buttons panel. */
    private JComponent buttonsPanel;

    /**
     * Constructor.
     */
    MainContentPane() {
      // The content panel takes the centre, so it gets all the space the buttons panel in the
      // south leaves.
      super(new BorderLayout());
      add(content, BorderLayout.CENTER);
    }

    /**
     * @return The pane holding the content.
     */
    public JPanel getContent() {
      return content;
    }

    /**
     * Sets the panel shown under the content.
     *
     * @param panel The buttons panel, <code>null</code> for none.
     */
    public void setButtonsPanel(JComponent panel) {
      // Removing the old panel first keeps a single component in the south position; passing null
      // just removes it.
      if (buttonsPanel != null) {
        remove(buttonsPanel);
      }
      buttonsPanel = panel;
      if (panel != null) {
        add(panel, BorderLayout.SOUTH);
      }
      // Revalidation lays the pane out again, since the panel may change while the dialog is
      // already showing.
      revalidate();
    }

    /**
     * @return The buttons panel, or <code>null</code>.
     */
    public JComponent getButtonsPanel() {
      return buttonsPanel;
    }
  }

  /**
   * Creates a dialog owned by the top window of the application.
   *
   * @param modal <code>true</code> for a modal dialog.
   */
  public ApplicationDialog(boolean modal) {
    // A null top window yields a dialog with no owner. APPLICATION_MODAL blocks every window of
    // the application, not only the owner.
    super(getTopWindow(), modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
    mainContentPane = new MainContentPane();
    // The superclass setter installs the main pane as the root pane's content pane, while the
    // getContentPane override answers with its inner panel.
    super.setContentPane(mainContentPane);
    // The window system then never hides the dialog by itself; the listener below routes the close
    // request to doCancel instead.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        doCancel();
      }
    });
    // Bound in the focused-window map, Escape cancels whichever child component has the focus.
    getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
        KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel.dialog");
    getRootPane().getActionMap().put("cancel.dialog", new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        doCancel();
      }
    });
  }

  /**
   * @return The pane holding the content, above the buttons panel.
   */
  @Override
  public java.awt.Container getContentPane() {
    // The superclass constructor runs before mainContentPane is assigned, so any call made during
    // it gets the root pane's own content pane.
    return mainContentPane != null ? mainContentPane.getContent() : super.getContentPane();
  }

  /**
   * @return The pane holding the content and the buttons panel.
   */
  public MainContentPane getMainContentPane() {
    return mainContentPane;
  }

  /**
   * Sets the title from a message key, kept as the title tag.
   *
   * @param tag The message key of the title.
   */
  public void setTitleTag(String tag) {
    this.titleTag = tag;
    // The key is kept as the tag, so getTitleTag returns the key even though the title shown is
    // its translation.
    super.setTitle(messages.getString(tag));
  }

  /**
   * Sets the title and its tag.
   *
   * @param title The title.
   * @param tag The tag identifying the dialog, usually the message key of the title.
   */
  public void setTitle(String title, String tag) {
    this.titleTag = tag;
    super.setTitle(title);
  }

  /**
   * @return The title tag, or <code>null</code>.
   */
  public String getTitleTag() {
    return titleTag;
  }

  /**
   * Closes the dialog. Called on Escape and when the window is closed.
   */
  public void doCancel() {
    // Hiding rather than disposing lets the same dialog be shown again.
    setVisible(false);
  }

  /**
   * @return The help page of the dialog, <code>null</code> by default.
   */
  @Override
  public String getHelpPageID() {
    return null;
  }

  /**
   * @return The default insets around the components of the dialog.
   */
  public Insets getDefaultInsets() {
    return ComponentInsets.getDefaultInsets();
  }

  /**
   * Returns the window dialogs must be owned by: the active window, else the focused one, else
   * the first frame showing.
   *
   * @return The top window, or <code>null</code> if no window shows.
   */
  public static Window getTopWindow() {
    // Example: with no active or focused window, as while another application has the focus, the
    // first showing frame is used; if no frame shows, null is returned.
    KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    Window window = kfm.getActiveWindow();
    if (window == null) {
      window = kfm.getFocusedWindow();
    }
    if (window == null) {
      for (Frame frame : Frame.getFrames()) {
        if (frame.isShowing()) {
          window = frame;
          break;
        }
      }
    }
    return window;
  }
}
