/*
 * Static Swing helpers used across the interface. The helpers fall into a few groups: running code
 * on the event thread, mnemonics and accessible names, dialog setup and root lookup, popup
 * placement, window state, copying an action onto a button, and cutting text to fit a width.
 * Several methods are aliases that only delegate. invokeLater and runLater always queue the code.
 * runInEdt, invokeOnEdt and runOnUIThread run it at once when already on the event thread.
 * invokeAndWait and invokeSynchronously block until it finishes. The text-height and shorten
 * methods measure with the component's current size and font, so they give correct results only
 * after the font is set.
 */
package ro.dalvetec.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.PlatformDetector;

/**
 * Swing helpers: running code on the event thread, accessibility, mnemonics, sizes and bounds.
 */
public class UiUtil {

  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(UiUtil.class);

  /**
   * The text put in place of the cut part by {@link #shortenText(String, JComponent, int)}.
   */
  private static final String ELLIPSIS = "...";

  /**
   * Private constructor.
   */
  private UiUtil() {
    // Static access only.
  }

  /**
   * Queues the runnable on the event thread, even when called from it.
   *
   * @param runnable The code to run.
   */
  public static void invokeLater(Runnable runnable) {
    // The runnable always waits for the current event to finish, even when this is called from the
    // event thread.
    SwingUtilities.invokeLater(runnable);
  }

  /**
   * Queues the runnable on the event thread, even when called from it.
   *
   * @param runnable The code to run.
   */
  public static void runLater(Runnable runnable) {
    // runLater does exactly what invokeLater does.
    SwingUtilities.invokeLater(runnable);
  }

  /**
   * Runs the runnable at once on the event thread, otherwise queues it there.
   *
   * @param runnable The code to run.
   */
  public static void runInEdt(Runnable runnable) {
    // On the event thread the runnable finishes before this returns. From any other thread this
    // returns at once and the runnable runs later.
    if (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
    } else {
      SwingUtilities.invokeLater(runnable);
    }
  }

  /**
   * Runs the runnable at once on the event thread, otherwise queues it there.
   *
   * @param runnable The code to run.
   */
  public static void invokeOnEdt(Runnable runnable) {
    runInEdt(runnable);
  }

  /**
   * Runs the runnable at once on the event thread, otherwise queues it there.
   *
   * @param runnable The code to run.
   */
  public static void runOnUIThread(Runnable runnable) {
    runInEdt(runnable);
  }

  /**
   * Runs the runnable on the event thread and waits for it to end. On the event thread it runs at
   * once. An unchecked exception thrown by the runnable is thrown again to the caller.
   *
   * @param runnable The code to run.
   */
  public static void invokeAndWait(Runnable runnable) {
    // It runs directly on the event thread because SwingUtilities.invokeAndWait throws an Error
    // when called from that thread.
    if (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
      return;
    }
    try {
      SwingUtilities.invokeAndWait(runnable);
    } catch (InterruptedException e) {
      // The interrupt flag is set again so the caller can still see the interrupt. The call
      // returns without waiting further, and the runnable already queued is not taken back.
      Thread.currentThread().interrupt();
      if (logger.isDebugEnabled()) {
        logger.debug(e.getMessage(), e);
      }
    } catch (InvocationTargetException e) {
      // The runnable's own RuntimeException or Error is thrown again unwrapped, so callers see the
      // same exception as when it runs on the event thread. Any other cause is only logged.
      Throwable cause = e.getCause();
      if (cause instanceof RuntimeException) {
        throw (RuntimeException) cause;
      } else if (cause instanceof Error) {
        throw (Error) cause;
      }
      logger.error(cause.getMessage(), cause);
    }
  }

  /**
   * Runs the runnable on the event thread and waits for it to end.
   *
   * @param runnable The code to run.
   * @see #invokeAndWait(Runnable)
   */
  public static void invokeSynchronously(Runnable runnable) {
    invokeAndWait(runnable);
  }

  /**
   * Sets a mnemonic on a button or menu. Mac OS shows no mnemonics, so nothing is set there.
   *
   * @param button The button or menu.
   * @param keyCode The key code (a <code>KeyEvent.VK_</code> constant).
   */
  public static void setMnemonic(AbstractButton button, int keyCode) {
    // VK_UNDEFINED is skipped, so passing it leaves any mnemonic already set. On macOS no mnemonic
    // is set at all.
    if (!PlatformDetector.isMacOS() && keyCode != KeyEvent.VK_UNDEFINED) {
      button.setMnemonic(keyCode);
    }
  }

  /**
   * Sets the accessible name and description of a component.
   *
   * @param component The component.
   * @param name The accessible name, <code>null</code> to leave it.
   * @param description The accessible description, <code>null</code> to leave it.
   */
  public static void setAccessibleName(Component component, String name, String description) {
    // A component without an accessible context is left unchanged.
    AccessibleContext context = component.getAccessibleContext();
    if (context != null) {
      if (name != null) {
        context.setAccessibleName(name);
      }
      if (description != null) {
        context.setAccessibleDescription(description);
      }
    }
  }

  /**
   * Sets the accessible name and description of a component.
   *
   * @param component The component.
   * @param name The accessible name, <code>null</code> to leave it.
   * @param description The accessible description, <code>null</code> to leave it.
   */
  public static void setAccessibleInfo(Component component, String name, String description) {
    setAccessibleName(component, name, description);
  }

  /**
   * Sets up a dialog the application shows: resizing, Escape closing it, and the owner's
   * icons.
   *
   * @param dialog The dialog.
   * @param resizable <code>true</code> if the user may resize it.
   */
  public static void initDialog(final JDialog dialog, boolean resizable) {
    dialog.setResizable(resizable);
    JRootPane rootPane = dialog.getRootPane();
    // The action is registered under a fixed key in the root pane's maps. Calling this twice on
    // one dialog rebinds Escape to the same name and keeps the first action.
    String key = "close.dialog.on.escape";
    rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
        KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), key);
    if (rootPane.getActionMap().get(key) == null) {
      rootPane.getActionMap().put(key, new javax.swing.AbstractAction() {
        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
          // Escape sends a window-closing event rather than calling dispose. The dialog's default
          // close operation and its window listeners then decide what happens, just as with the
          // title-bar close button.
          dialog.dispatchEvent(new java.awt.event.WindowEvent(dialog, java.awt.event.WindowEvent.WINDOW_CLOSING));
        }
      });
    }
    Window owner = dialog.getOwner();
    // The owner's icons are copied only when it has some, so a dialog without an owner, or with an
    // icon-less owner, keeps its own icons.
    if (owner != null && !owner.getIconImages().isEmpty()) {
      dialog.setIconImages(owner.getIconImages());
    }
  }

  /**
   * @param component A component.
   * @return The root pane holding the component, or <code>null</code>.
   */
  public static JRootPane getRootPane(Component component) {
    // A null component gives null here instead of being passed to SwingUtilities.
    return component == null ? null : SwingUtilities.getRootPane(component);
  }

  /**
   * Returns the top container of a component: its root pane when it has one, else its top
   * ancestor.
   *
   * @param component A component.
   * @return The top container, or <code>null</code>.
   */
  public static Container getRootContainer(Component component) {
    JRootPane rootPane = getRootPane(component);
    if (rootPane != null) {
      return rootPane;
    }
    // When there is no root pane, the top ancestor is used, but only if it is a Container;
    // otherwise null.
    Component root = component == null ? null : SwingUtilities.getRoot(component);
    return root instanceof Container ? (Container) root : null;
  }

  /**
   * Converts a rectangle between the coordinates of two components.
   *
   * @param source The component whose coordinates the rectangle is in, <code>null</code> for the
   *          screen.
   * @param rectangle The rectangle.
   * @param destination The component to convert to, <code>null</code> for the screen.
   * @return A new rectangle in the destination coordinates.
   */
  public static Rectangle convertRectangle(Component source, Rectangle rectangle, Component destination) {
    return SwingUtilities.convertRectangle(source, rectangle, destination);
  }

  /**
   * Computes the height a text component needs to show all its text at a width.
   *
   * @param text The text component.
   * @param width The width.
   * @param maxHeight The largest height returned.
   * @return The height, at most <code>maxHeight</code>.
   */
  public static int computeTextHeight(JTextComponent text, int width, int maxHeight) {
    // The height is first measured without a cap and then limited to maxHeight.
    return Math.min(getPreferredHeight(text, width, Integer.MAX_VALUE), maxHeight);
  }

  /**
   * Computes the preferred height of a component laid out at a width (a wrapping text wraps at
   * that width).
   *
   * @param component The component.
   * @param width The width.
   * @param maxHeight The largest height returned.
   * @return The preferred height, at most <code>maxHeight</code>.
   */
  public static int getPreferredHeight(JComponent component, int width, int maxHeight) {
    // The current size is saved so that the temporary size used for measuring can be put back.
    Dimension oldSize = component.getSize();
    // A view computes its wrapped height from the width it is given.
    component.setSize(width, Short.MAX_VALUE);
    int height = component.getPreferredSize().height;
    // Putting the old size back means measuring leaves the component's layout unchanged; only the
    // preferred height is kept.
    component.setSize(oldSize);
    return Math.min(height, maxHeight);
  }

  /**
   * Computes the bounds of a popup shown under a component, inside a root area. When it does
   * not fit under the component it is placed above it.
   *
   * @param rootBounds The bounds of the area the popup must stay in.
   * @param componentBounds The bounds of the component, in the root area coordinates.
   * @param size The size of the popup.
   * @return The popup bounds in the root area coordinates, or <code>null</code> if there is
   *         nothing to place.
   */
  public static Rectangle computePopupBounds(Rectangle rootBounds, Rectangle componentBounds, Dimension size) {
    if (rootBounds == null || componentBounds == null || size == null) {
      return null;
    }
    // The popup is never wider than the root area. The x and y checks compare against the root's
    // width and height, so the root area is taken to start at 0,0.
    int width = Math.min(size.width, rootBounds.width);
    int x = componentBounds.x;
    // For example, with an 800x600 root, a component at (700, 100, 50, 20) and a 200x150 popup: x
    // = 700, and 700 + 200 > 800, so x becomes 600. y = 120, and 270 <= 600, so the popup stays
    // below the component.
    if (x + width > rootBounds.width) {
      x = rootBounds.width - width;
    }
    x = Math.max(0, x);
    int y = componentBounds.y + componentBounds.height;
    // The popup flips above only when there is room above it. For a component at y 500 with height
    // 20, y = 520, and 670 > 600 while 500 - 150 = 350 >= 0, so y becomes 350. With no room above
    // either, it stays below even though it runs past the bottom.
    if (y + size.height > rootBounds.height && componentBounds.y - size.height >= 0) {
      y = componentBounds.y - size.height;
    }
    return new Rectangle(x, y, width, size.height);
  }

  /**
   * Brings a window to the front, restoring it if it is minimized.
   *
   * @param window The window.
   * @param minimized <code>true</code> to minimize the window instead.
   */
  public static void updateWindowState(Window window, boolean minimized) {
    if (window instanceof Frame) {
      Frame frame = (Frame) window;
      int state = frame.getExtendedState();
      if (minimized) {
        // The iconified bit is added to the current state, so a maximized frame stays maximized
        // underneath and comes back maximized when restored.
        frame.setExtendedState(state | Frame.ICONIFIED);
        return;
      }
      // Only the iconified bit is cleared; a maximized state is kept.
      frame.setExtendedState(state & ~Frame.ICONIFIED);
    }
    // A window that is not a Frame cannot be minimized here. It is only brought to the front, and
    // only when minimized is false.
    if (!minimized) {
      window.toFront();
      window.requestFocus();
    }
  }

  /**
   * Copies the text, icon, tooltip, mnemonic and enabled state of an action onto a button.
   *
   * @param button The button.
   * @param action The action, <code>null</code> to do nothing.
   */
  public static void updateFromAction(AbstractButton button, Action action) {
    if (action == null) {
      return;
    }
    // Values are cast, so the action must store a String name and description and an Icon, or a
    // ClassCastException is thrown.
    button.setText((String) action.getValue(Action.NAME));
    // SMALL_ICON is used first and LARGE_ICON_KEY only when it is missing. When both are missing,
    // the button's icon is cleared.
    Object icon = action.getValue(Action.SMALL_ICON);
    if (icon == null) {
      icon = action.getValue(Action.LARGE_ICON_KEY);
    }
    button.setIcon((Icon) icon);
    button.setToolTipText((String) action.getValue(Action.SHORT_DESCRIPTION));
    Object mnemonic = action.getValue(Action.MNEMONIC_KEY);
    if (mnemonic instanceof Integer) {
      // The mnemonic goes through setMnemonic, so it is skipped on macOS and when it is
      // VK_UNDEFINED.
      setMnemonic(button, (Integer) mnemonic);
    }
    button.setEnabled(action.isEnabled());
  }

  /**
   * Shortens a text so that it fits a width in the font of a component, cutting its middle and
   * putting "..." in place.
   *
   * @param text The text.
   * @param component The component whose font measures the text.
   * @param width The available width.
   * @return The text, shortened when it does not fit.
   */
  public static String shortenText(String text, JComponent component, int width) {
    // A null text or a component with no font returns the text unchanged, without measuring.
    if (text == null || component.getFont() == null) {
      return text;
    }
    FontMetrics fm = component.getFontMetrics(component.getFont());
    // A width of zero or less means no limit, and text that already fits is returned as it is. An
    // empty text always fits.
    if (width <= 0 || fm.stringWidth(text) <= width) {
      return text;
    }
    // The loop drops one character per step and measures each candidate. The head gets the extra
    // character when the count is odd. For example, "abcdefgh" first tries keep 7: head 4, tail 3,
    // giving "abcd...fgh".
    int keep = text.length();
    while (keep > 0) {
      keep--;
      int head = (keep + 1) / 2;
      int tail = keep - head;
      String candidate = text.substring(0, head) + ELLIPSIS + text.substring(text.length() - tail);
      if (fm.stringWidth(candidate) <= width) {
        return candidate;
      }
    }
    // On the last pass keep is 0, so the candidate is "..." on its own. The loop returns it if it
    // fits; otherwise this line returns it anyway, even though it is wider than width.
    return ELLIPSIS;
  }

  /**
   * Shortens a text so that it fits a width in the font of a component, cutting its end and
   * putting "..." in place.
   *
   * @param text The text.
   * @param component The component whose font measures the text.
   * @param width The available width.
   * @return The text, shortened when it does not fit.
   */
  public static String shortenToFit(String text, JComponent component, int width) {
    if (text == null || component.getFont() == null) {
      return text;
    }
    FontMetrics fm = component.getFontMetrics(component.getFont());
    if (width <= 0 || fm.stringWidth(text) <= width) {
      return text;
    }
    // Characters are cut from the end one at a time. For example, "abcdef" tries "abcde..." and
    // then "abcd...", down to a single character plus "...".
    for (int keep = text.length() - 1; keep > 0; keep--) {
      String candidate = text.substring(0, keep) + ELLIPSIS;
      if (fm.stringWidth(candidate) <= width) {
        return candidate;
      }
    }
    // When even one character plus "..." is too wide, "..." alone is returned without being
    // measured.
    return ELLIPSIS;
  }

  /**
   * Lays out and repaints a component.
   *
   * @param component The component.
   */
  public static void refresh(JComponent component) {
    // revalidate queues a new layout and repaint queues a redraw, so changes in size and in
    // content both show.
    component.revalidate();
    component.repaint();
  }

  /**
   * Prepares a component to be the content of a view: the view may shrink it to any size.
   *
   * @param component The component.
   */
  public static void prepareComponent(JComponent component) {
    // With a zero minimum size, layouts such as split panes can shrink the component to nothing.
    component.setMinimumSize(new Dimension(0, 0));
  }
}
