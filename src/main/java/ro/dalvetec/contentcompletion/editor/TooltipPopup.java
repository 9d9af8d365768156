/*
 * Shows documentation text in an undecorated window placed beside a list popup. The text pane
 * switches between HTML and plain rendering for each text, and the window is made on the first
 * show and reused afterwards. A single-shot timer hides a non-sticky popup after the tooltip
 * dismiss delay, and setVisible(false) routes to hideTooltip. isPopupShowing reports on the
 * window, not on this panel.
 */
package ro.dalvetec.contentcompletion.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import ro.dalvetec.ui.UiUtil;
import ro.dalvetec.ui.html.HtmlUtil;

/**
 * A documentation popup shown beside a list popup (content completion proposals, the items of a
 * combo box): a small window holding the text, as HTML when it is HTML. A sticky popup stays until
 * {@link #hideTooltip()}; a plain one also hides after the tooltip dismiss delay.
 */
@SuppressWarnings("serial")
public class TooltipPopup extends JPanel {

  /**
   * The gap between the list popup and this one.
   */
  private static final int GAP = 2;

  /**
   * The text.
   */
  private final JEditorPane textPane = new JEditorPane();

  /**
   * <code>true</code> if the window may take the focus.
   */
  private final boolean focusable;

  /**
   * <code>true</code> if the popup stays shown until hidden.
   */
  private boolean sticky;

  /**
   * The window showing the popup, created when first shown.
   */
  private JWindow window;

  /**
   * Hides a popup that is not sticky.
   */
  private final Timer dismissTimer;

  /**
   * @param focusable <code>true</code> if the popup window may take the focus (to scroll or
   * select its text).
   */
  public TooltipPopup(boolean focusable) {
    super(new BorderLayout());
    this.focusable = focusable;
    textPane.setEditable(false);
    textPane.setFocusable(focusable);
    textPane.setBackground(UIManager.getColor("ToolTip.background"));
    textPane.setForeground(UIManager.getColor("ToolTip.foreground"));
    // Makes the pane apply its own font and tooltip foreground to HTML text too, so both content
    // types look alike.
    textPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
    JScrollPane scroll = new JScrollPane(textPane);
    scroll.setBorder(BorderFactory.createEmptyBorder());
    add(scroll, BorderLayout.CENTER);
    // Falls back to gray when the look and feel has no tooltip foreground.
    setBorder(BorderFactory.createLineBorder(UIManager.getColor("ToolTip.foreground") != null
        ? UIManager.getColor("ToolTip.foreground") : java.awt.Color.gray));
    // The delay is read once here, so later changes to the shared tooltip manager do not affect
    // this popup.
    dismissTimer = new Timer(ToolTipManager.sharedInstance().getDismissDelay(), e -> hideTooltip());
    dismissTimer.setRepeats(false);
  }

  /**
   * @param sticky <code>true</code> if the popup stays shown until {@link #hideTooltip()}.
   */
  public void setSticky(boolean sticky) {
    this.sticky = sticky;
  }

  /**
   * @return <code>true</code> if the popup stays shown until {@link #hideTooltip()}.
   */
  public boolean isSticky() {
    return sticky;
  }

  /**
   * @return The shown text.
   */
  public String getText() {
    return textPane.getText();
  }

  /**
   * Shows the popup beside a list popup: on its right side, or on its left side when the screen
   * has no room on the right.
   *
   * @param text The text, HTML or plain.
   * @param invoker The component owning the list popup.
   * @param invokerBounds The bounds of the invoker, in the coordinates of its root container.
   * @param popupBounds The bounds of the list popup, in the coordinates of the root container of
   * the invoker.
   * @param requestFocus <code>true</code> to give the focus to the popup.
   */
  public void showTooltip(String text, Component invoker, Rectangle invokerBounds,
      Rectangle popupBounds, boolean requestFocus) {
    // The content type is set before the text because changing it replaces the document of the
    // pane. The caret then goes to 0 so that a long text shows from its top.
    if (HtmlUtil.isHtml(text)) {
      textPane.setContentType("text/html");
    } else {
      textPane.setContentType("text/plain");
    }
    textPane.setText(text);
    textPane.setCaretPosition(0);

    Container root = UiUtil.getRootContainer(invoker);
    // When the root is not showing, the origin stays (0, 0) and the bounds are used as screen
    // coordinates.
    Point origin = new Point(0, 0);
    if (root != null && root.isShowing()) {
      origin = root.getLocationOnScreen();
    }
    Dimension size = getPreferredSize();
    Rectangle anchor = popupBounds != null ? popupBounds : invokerBounds;
    // With origin x 1500, anchor x 10, y 20, width 200 and a popup 300 wide, x is 1712 and y is 20
    // plus the origin y. On a screen 1920 wide, 1712 + 300 overflows, so x becomes 1510 - 300 - 2
    // = 1208, left of the list.
    int x = origin.x + anchor.x + anchor.width + GAP;
    int y = origin.y + anchor.y;
    GraphicsConfiguration gc = invoker.getGraphicsConfiguration();
    if (gc != null) {
      Rectangle screen = gc.getBounds();
      if (x + size.width > screen.x + screen.width) {
        x = origin.x + anchor.x - size.width - GAP;
      }
      if (y + size.height > screen.y + screen.height) {
        // A popup that would run past the bottom of the screen is lifted so its bottom edge meets
        // the screen bottom.
        y = screen.y + screen.height - size.height;
      }
    }

    // The owner is taken from the invoker of the first show only; later shows reuse this window
    // even when the invoker is different.
    if (window == null) {
      Window owner = SwingUtilities.getWindowAncestor(invoker);
      window = new JWindow(owner);
      window.setFocusableWindowState(focusable);
      window.getContentPane().add(this);
    }
    window.setSize(size);
    window.setLocation(x, y);
    window.setVisible(true);
    if (requestFocus && focusable) {
      textPane.requestFocusInWindow();
    }
    if (!sticky) {
      // Restarting gives each new text the full delay instead of the time left over from the
      // previous show.
      dismissTimer.restart();
    }
  }

  /**
   * Hides the popup.
   */
  public void hideTooltip() {
    dismissTimer.stop();
    if (window != null) {
      window.setVisible(false);
    }
  }

  /**
   * Shows or hides the popup window.
   *
   * @see javax.swing.JComponent#setVisible(boolean)
   */
  @Override
  public void setVisible(boolean visible) {
    super.setVisible(visible);
    if (!visible) {
      hideTooltip();
    } else if (window != null) {
      // Showing again only reopens a window made by an earlier showTooltip; before that there is
      // nothing to show.
      window.setVisible(true);
    }
  }

  /**
   * @return <code>true</code> if the popup window is shown.
   */
  public boolean isPopupShowing() {
    return window != null && window.isVisible();
  }
}
