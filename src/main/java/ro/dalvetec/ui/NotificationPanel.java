/*
 * Configures a non-editable AutoWrapTextPane from UIManager values. A highlighted panel gets the
 * label font, the tooltip colours and a 5-pixel padding; otherwise it gets a transparent,
 * label-like look. A positive width fixes the wrap width. A key listener hides the panel on Escape
 * when isDismissible allows it, and subclasses can override that method to keep the panel shown.
 */
package ro.dalvetec.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.UIManager;

import ro.dalvetec.ui.application.AutoWrapTextPane;
import ro.dalvetec.ui.application.BorderUtil;

/**
 * A read-only wrapping text that shows a notification or a description. A highlighted
 * notification has the colours of a tooltip and a padding; a plain one looks like a label. A
 * dismissible notification hides when Escape is pressed on it.
 */
public class NotificationPanel extends AutoWrapTextPane {

  /**
   * Creates a plain notification.
   *
   * @param text The text.
   */
  public NotificationPanel(String text) {
    this(text, false);
  }

  /**
   * Creates a notification.
   *
   * @param text The text.
   * @param highlighted <code>true</code> to show it with the tooltip colours and a padding.
   */
  public NotificationPanel(String text, boolean highlighted) {
    this(text, highlighted, -1);
  }

  /**
   * Creates a notification that wraps at a width.
   *
   * @param text The text.
   * @param highlighted <code>true</code> to show it with the tooltip colours and a padding.
   * @param width The width it wraps at, -1 for the width of its container.
   */
  public NotificationPanel(String text, boolean highlighted, int width) {
    super(text);
    setEditable(false);
    // Focusable even though read-only, because the Escape key listener only gets events while the
    // panel has the focus.
    setFocusable(true);
    setFont(UIManager.getFont("Label.font"));
    if (highlighted) {
      Color bg = UIManager.getColor("ToolTip.background");
      Color fg = UIManager.getColor("ToolTip.foreground");
      setOpaque(true);
      // A look and feel without the key returns null, and the pane then keeps its default colours.
      if (bg != null) {
        setBackground(bg);
      }
      if (fg != null) {
        setForeground(fg);
      }
      setBorder(BorderUtil.createEmptyBorder(5, 5, 5, 5));
    } else {
      setOpaque(false);
      setBorder(BorderUtil.createEmptyBorder());
      Color fg = UIManager.getColor("Label.foreground");
      if (fg != null) {
        setForeground(fg);
      }
    }
    if (width > 0) {
      // The text wraps at the width; the height follows the wrapped text.
      setSize(width, Short.MAX_VALUE);
      setPreferredSize(new Dimension(width, super.getPreferredSize().height));
    }
    addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE && isDismissible()) {
          setVisible(false);
        }
      }
    });
  }

  /**
   * @return <code>true</code> if the user may hide the notification. <code>true</code> by
   *         default.
   */
  public boolean isDismissible() {
    return true;
  }
}
